package com.bea.workshop.web.project.core.util.contrib;

import com.bea.workshop.web.project.core.util.IWebProjectDelta;
import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IPath;

/*************************************************************************
 * This class defines the abstract minimum implementation for any listener
 *    to be registered to a web project for updating.  So, anything that can
 *    provide any contribution to a web project that can be thought of as
 *    "additional web project assets" will need to extend this class's
 *    contract in order to be recognized.
 * 
 *    Each sub-class provides its own selection of applicable deltas and
 *    its own way of computing contributions, as this abstract class only
 *    declares those methods.
 * 
 ************************************************************************/
public abstract class AbstractWebProjectChangeListener 
  implements Comparable {

  //STANDARD EXTENSIONS:
  public static final String XML_EXTENSION = "xml"; //$NON-NLS-1$
  
  private final String _id;
  private final String _name;
  
  private final int _priority;
  
  protected final WebProjectManager _webProjectManager;
  
  /*************************************************************************
   * Constructor
   ************************************************************************/
  public AbstractWebProjectChangeListener(String name, String id, int priority,
  		WebProjectManager webProjectManager) {
  	// Checked only when assertions are enabled. Subclasses call _webProjectManager without a null
  	// test.
  	assert webProjectManager != null;
  	
    _id = id;
    _name = name;
    
    _priority = priority;
    _webProjectManager = webProjectManager;
  }
  
  /**
   * Orders by priority only, while equals and hashCode use the id. Two listeners with equal
   * priority compare as 0 even when they are unequal, so a sorted set keeps just one of them. When
   * assertions are off, a non-listener argument throws ClassCastException at the cast.
   */
  public int compareTo(Object obj) {
    assert obj instanceof AbstractWebProjectChangeListener;
    AbstractWebProjectChangeListener listener = (AbstractWebProjectChangeListener)obj;
    return getPriority() - listener.getPriority();
  }
  
  /**
   * Identity is the id alone; name and priority are ignored. hashCode agrees with this.
   */
  @Override
  public boolean equals(Object obj) {
    boolean equal = false;
    
    if (obj instanceof AbstractWebProjectChangeListener) {
      equal = ((AbstractWebProjectChangeListener)obj)._id.equals(_id);
    }
    
    return equal;
  }
  
  /**
   * True when any bit of flag is set in the delta's flags. A null delta never matches.
   */
  private boolean flagApplies(IResourceDelta delta, int flag) {
    if (delta == null) {
      return false;
    }
    
    int sourceFlags = delta.getFlags();
    return ((sourceFlags & flag) > 0);
  }
  
  /************************************************************************
   * This method is called to have the implementer determine the deltas
   *    that apply--that is, those where this particular subclass represents
   *    the implementation that can process each.</br></br>
   * 
   *    If no leaf deltas apply, then the returned set will be empty.
   *    
   * @return - those deltas that are applicable to this listener, or
   *     an empty set if no deltas apply.
   *****************************************************************/
  public abstract Collection<IResourceDelta> getApplicableDeltas(Collection<IResourceDelta> leafDeltas);
  
  /************************************************************************
   * @return the lower-case extension of the given file (the text after the
   *     last '.'), or null if the name has no extension, starts with its
   *     only '.', or ends with a '.'.
   *****************************************************************/
  protected String getExtension(File file) {
    String ext = null;
    String fileName = file.getName();
    int index = fileName.lastIndexOf('.');
    // For example, with "web.XML" the last dot is at index 3, so the result is "xml". With
    // ".project" the index is 0, so the result is null.
    if (index > 0 && index < fileName.length() - 1) {
        ext = fileName.substring(index+1).toLowerCase();
    }
    return ext;
  }  
  
  /************************************************************************
   * @return the unique ID of this listener
   *****************************************************************/
  public String getID() {
    return _id;
  }
  
  /************************************************************************
   * This method gathers the initial contributions of this listener for the
   *     given resource path.
   *****************************************************************/
  public abstract void getInitialContributions(IPath resourcePath);

  /************************************************************************
   * @return the leaf deltas--that is, the lowest currently represented
   *   deltas of a set of resource deltas.
   *****************************************************************/
  public static Collection<IResourceDelta> getLeafDeltas(IResourceChangeEvent event) {
    IResourceDelta rootDelta = event.getDelta();
    return getLeafDeltas(rootDelta);
  }
  
  /*************************************************************************
   * This method pulls the leaf deltas--that is, all resource deltas where there
   *   are no children, so, where the lowest-level of current change occurred.
   *   For example, moe/curly/a.jsp would be targeted not moe/curly or /moe.
   * 
   * @return leaf deltas of the change delta
   ************************************************************************/
  private static Collection<IResourceDelta> getLeafDeltas(IResourceDelta rootDelta) {
    Collection<IResourceDelta> leafDeltas = null;
    
    // Recurses depth-first, so leaves come back in the order their children are reported. Each
    // list's size is only a starting capacity.
    IResourceDelta[] children = rootDelta.getAffectedChildren();
    if (children.length > 0) {
      leafDeltas = new ArrayList<IResourceDelta>(children.length);
      for (IResourceDelta nextChild : children) {
        leafDeltas.addAll(getLeafDeltas(nextChild));
      }
    }
    else {
      //this is a leaf, so at most one delta is added
      leafDeltas = new ArrayList<IResourceDelta>(1);
      // A leaf without a resource is dropped. The result may be empty but is never null.
      if (rootDelta.getResource() != null) {
        leafDeltas.add(rootDelta);
      }
    }
    
    return leafDeltas;
  }
  
  /************************************************************************
   * @return the friendly name of this listener
   *****************************************************************/
  public String getName() {
    return _name;
  }
  
  /************************************************************************
   * @return the priority ranking of this listener; listeners are ordered
   *    by ascending priority value.
   *****************************************************************/
  public int getPriority() {
    return _priority;
  }
  
  /**
   * Returns null when no project is found for the path. Otherwise it returns what the manager
   * reports for that project, which may also be null.
   */
  protected WebProject getResourceWebProject(IPath resourcePath) {
  	WebProject webProject = null;
  	
  	IProject project = WebProject.getResourceProject(resourcePath);
  	if (project != null) {
  		webProject = WebProjectManager.getWebProject(project);
  	}
  	
  	return webProject;
  }
  
  /************************************************************************
   * This method is called as resource deltas are supplied for processing.
   *    Basically, lets the listening mechanism know if a delta has updated
   *    the state of the system from the last known state. </br></br>
   *    
   *  @return the contribution updates as recognized by this listener
   *****************************************************************/
  public abstract IWebProjectDelta getUpdatedContributions(IPath resourcePath);
  
  @Override
  public int hashCode() {
    return _id.hashCode();
  }

  protected boolean isFlagContent(IResourceDelta delta) {
    return flagApplies(delta, IResourceDelta.CONTENT);
  }
  
  protected boolean isFlagDescription(IResourceDelta delta) {
    return flagApplies(delta, IResourceDelta.DESCRIPTION);
  }
  
  protected boolean isFlagEncoding(IResourceDelta delta) {
    return flagApplies(delta, IResourceDelta.ENCODING);
  }
  
  protected boolean isFlagMarkers(IResourceDelta delta) {
    return flagApplies(delta, IResourceDelta.MARKERS);
  }
  
  protected boolean isFlagMovedFrom(IResourceDelta delta) {
    return flagApplies(delta, IResourceDelta.MOVED_FROM);
  }
  
  protected boolean isFlagMovedTo(IResourceDelta delta) {
    return flagApplies(delta, IResourceDelta.MOVED_TO);
  }
  
  /**
   * Compares the whole flags value for equality rather than masking it, so any other flag being
   * set makes this false.
   */
  protected boolean isFlagNoChange(IResourceDelta delta) {
    return (delta.getFlags() == IResourceDelta.NO_CHANGE);
  }
  
  protected boolean isFlagOpen(IResourceDelta delta) {
    return flagApplies(delta, IResourceDelta.OPEN);
  }
  
  protected boolean isFlagReplaced(IResourceDelta delta) {
    return flagApplies(delta, IResourceDelta.REPLACED);
  }
  
  protected boolean isFlagSync(IResourceDelta delta) {
    return flagApplies(delta, IResourceDelta.SYNC);
  }
  
  protected boolean isFlagType(IResourceDelta delta) {
    return flagApplies(delta, IResourceDelta.TYPE);
  }
  
  protected boolean isKindAdded(IResourceDelta delta) {
    return kindApplies(delta, IResourceDelta.ADDED);
  }
  
  protected boolean isKindAddedPhantom(IResourceDelta delta) {
    return kindApplies(delta, IResourceDelta.ADDED_PHANTOM);
  }
  
  protected boolean isKindChanged(IResourceDelta delta) {
    return kindApplies(delta, IResourceDelta.CHANGED);
  }
  
  protected boolean isKindRemoved(IResourceDelta delta) {
    return kindApplies(delta, IResourceDelta.REMOVED);
  }
  
  protected boolean isKindRemovedPhantom(IResourceDelta delta) {
    return kindApplies(delta, IResourceDelta.REMOVED_PHANTOM);
  }
  
  protected boolean isTypeFile(IResourceDelta delta) {
    return typeApplies(delta, IResource.FILE);
  }
  
  protected boolean isTypeFolder(IResourceDelta delta) {
    return typeApplies(delta, IResource.FOLDER);
  }
  
  protected boolean isTypeProject(IResourceDelta delta) {
    return typeApplies(delta, IResource.PROJECT);
  }
  
  protected boolean isTypeRoot(IResourceDelta delta) {
    return typeApplies(delta, IResource.ROOT);
  }
  
  /**
   * Masks the kind against one kind constant. A null delta yields false.
   */
  private boolean kindApplies(IResourceDelta delta, int kind) {
    if (delta == null) {
      return false;
    }
    
    int sourceKind = delta.getKind();
    return ((sourceKind & kind) > 0);
  }
  
  /**
   * Debug text: the delta's own string, then its numeric kind and flags in parentheses, all
   * wrapped in angle brackets.
   */
  protected String streamResourceDelta(IResourceDelta delta) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("<");
    buffer.append(delta.toString());
    buffer.append(" (KIND: ");
    buffer.append(delta.getKind());
    buffer.append(")");
    buffer.append(" (FLAGS: ");
    buffer.append(delta.getFlags());
    buffer.append(")");
    buffer.append(">");
    
    return buffer.toString();
  }
  
  /**
   * IResource type constants are distinct bits, so the mask tests exactly one type. A null delta
   * yields false.
   */
  private boolean typeApplies(IResourceDelta delta, int type) {
    if (delta == null) {
      return false;
    }
    
    IResource resource = delta.getResource();
    int sourceType = resource.getType();
    return ((sourceType & type) > 0);
  }
}
