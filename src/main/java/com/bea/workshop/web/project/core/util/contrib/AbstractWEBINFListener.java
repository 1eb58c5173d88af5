package com.bea.workshop.web.project.core.util.contrib;

import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IPath;

public abstract class AbstractWEBINFListener
  extends AbstractWebProjectChangeListener {
  
  /*************************************************************************
   * Constructor
   ************************************************************************/
  public AbstractWEBINFListener(String name, String id, int priority,
  		WebProjectManager webProjectManager) {
    super(name, id, priority, webProjectManager);
  }

  /**************************************************************************
   * This method will check whether the given delta belongs under the
   *    WEB-INF folder of its web project.  Note that this compares
   *    project relative paths, not actual file resources.</br></br>
   *    
   * @return TRUE if the given delta is a file that lies under the WEB-INF
   *     folder of a web project.
   *************************************************************************/
  protected boolean isContainerWEBINF(IResourceDelta delta) {
    boolean isContainerWEBINF = false;
    
    // Only file deltas qualify, so a change to the WEB-INF folder itself returns false.
    if (isTypeFile(delta)) {
      //first, make sure this is a web project
      IResource resource = delta.getResource();
      IProject project = resource.getProject();
      
      WebProject webProject = WebProjectManager.getWebProject(project);
      if (webProject != null) {
        //next, make sure we have a path to WEB-INF
        IPath webINFPath = webProject.getWEBINFPath();
        // A web project without a WEB-INF path matches nothing.
        if (webINFPath != null) {
          //last, make sure the file belongs to the WEB-INF path
          //   of this project
          IPath resourcePath = resource.getProjectRelativePath();
          // This is a segment-wise prefix test on project-relative paths. Files under WEB-INF/lib
          // also match, so such a file can satisfy both this test and isContainerWEBINFLib.
          if (webINFPath.isPrefixOf(resourcePath)) {
            isContainerWEBINF = true;
          }
        }
      }
	  }

    return isContainerWEBINF;
  }
}
