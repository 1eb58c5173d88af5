package com.bea.workshop.web.project.core.util.contrib;

import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IPath;

public abstract class AbstractWEBINFLibListener
  extends AbstractWEBINFListener {
  
  public static final String PATH_LIB = "lib"; //$NON-NLS-1$

  /*************************************************************************
   * Constructor
   ************************************************************************/
  public AbstractWEBINFLibListener(String name, String id, int priority,
  		WebProjectManager webProjectManager) {
    super(name, id, priority, webProjectManager);
  }

  /**************************************************************************
   * This method will check whether the given delta belongs under the
   *    WEB-INF/lib folder of its web project.  Note that this compares
   *    project relative paths, not actual file resources.</br></br>
   *    
   * @return TRUE if the given delta is a file that lies under the WEB-INF/lib
   *     folder of a web project.
   *************************************************************************/
  protected boolean isContainerWEBINFLib(IResourceDelta delta) {
    boolean isContainerWEBINFLib = false;
    
    // Folder and project deltas return false here, even for the lib folder itself.
    if (isTypeFile(delta)) {
      //first, make sure this is a web project
      IResource resource = delta.getResource();
      IProject project = resource.getProject();
      
      // Files in projects that are not web projects never match.
      WebProject webProject = WebProjectManager.getWebProject(project);
      if (webProject != null) {
        //next, make sure we have a path to WEB-INF
        IPath webINFPath = webProject.getWEBINFPath();
        if (webINFPath != null) {
          //last, make sure the file belongs to the WEB-INF/lib path
          //   of this project
          IPath resourcePath = resource.getProjectRelativePath();
          // isPrefixOf compares whole segments. WEB-INF/lib matches WEB-INF/lib/a.jar and
          // WEB-INF/lib/sub/b.jar but not WEB-INF/library/c.jar. Both paths are project-relative.
          if (webINFPath.append(PATH_LIB).isPrefixOf(resourcePath)) {
            isContainerWEBINFLib = true;
          }
        }
      }
	  }

    return isContainerWEBINFLib;
  }
}
