/*
 * A tree node that keeps an ordered Vector of children and forwards lifecycle calls to them:
 * update, move starts, load, layout, release and paint. Positions are stored relative to the
 * parent, and mapX and mapY turn them into absolute values by walking up the parent chain. State
 * queries combine the node with all its children: a node reads arrived only when all of them have,
 * and active or finished when any one is.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class SceneNode extends AnchoredSprite
{
    /**
     * Set by addChild. Null marks a root, for which mapX and mapY add nothing.
     */
    public SceneNode parent;
    /**
     * Insertion order is the order of update and paint, so later children draw over earlier ones.
     */
    public Vector children;
    
    public SceneNode(final int n) {
        super(n);
        this.parent = null;
        this.children = new Vector();
    }
    
    public final int mapX(final int n) {
        return n + ((this.parent != null) ? this.parent.mapX(this.parent.left) : 0);
    }
    
    /**
     * Example: root top 10, child top 20, so child.mapY(child.top) = 20 + root.mapY(10) = 30.
     */
    public final int mapY(final int n) {
        return n + ((this.parent != null) ? this.parent.mapY(this.parent.top) : 0);
    }
    
    public final void addChild(final SceneNode sceneNode) {
        this.children.addElement(sceneNode);
        sceneNode.parent = this;
    }
    
    public void update(final int n) {
        super.update(n);
        final Enumeration elements = this.children.elements();
        while (elements.hasMoreElements()) {
            ((SceneNode)elements.nextElement()).update(n);
        }
    }
    
    /**
     * Sums the heights of direct children only, and is 0 with no children. Dialog uses it as the
     * height taken by its list.
     */
    public final int childExtent() {
        int n = 0;
        final Enumeration elements = this.children.elements();
        while (elements.hasMoreElements()) {
            n += ((SceneNode)elements.nextElement()).height;
        }
        return n;
    }
    
    public final boolean isArrived() {
        boolean b = super.isArrived();
        final Enumeration elements = this.children.elements();
        while (elements.hasMoreElements()) {
            b &= ((SceneNode)elements.nextElement()).isArrived();
        }
        return b;
    }
    
    public final boolean isActive() {
        boolean b = super.isActive();
        final Enumeration elements = this.children.elements();
        while (elements.hasMoreElements()) {
            b |= ((SceneNode)elements.nextElement()).isActive();
        }
        return b;
    }
    
    public void startMove(final int n) {
        super.startMove(n);
        final Enumeration elements = this.children.elements();
        while (elements.hasMoreElements()) {
            ((SceneNode)elements.nextElement()).startMove(n);
        }
    }
    
    public final void startMoveAlt(final int n) {
        super.startMoveAlt(n);
        final Enumeration elements = this.children.elements();
        while (elements.hasMoreElements()) {
            ((SceneNode)elements.nextElement()).startMoveAlt(n);
        }
    }
    
    public void paint(final Graphics2 graphics2) {
        // The translation means paintSelf, the children and paintContent all draw in local space.
        // paintSelf goes under the children and paintContent over them. The closing translate
        // restores the parent's origin for the next sibling.
        graphics2.translate(this.left, this.top);
        this.paintSelf(graphics2);
        final Enumeration elements = this.children.elements();
        while (elements.hasMoreElements()) {
            ((SceneNode)elements.nextElement()).paint(graphics2);
        }
        this.paintContent(graphics2);
        graphics2.translate(-this.left, -this.top);
    }
    
    public void paintSelf(final Graphics2 graphics2) {
    }
    
    public void paintContent(final Graphics2 graphics2) {
    }
    
    /**
     * Here load, layoutChildren, release and stopChildren only recurse and do nothing for the node
     * itself; subclasses add their own work.
     */
    public void load(final int n) {
        final Enumeration elements = this.children.elements();
        while (elements.hasMoreElements()) {
            ((SceneNode)elements.nextElement()).load(n);
        }
    }
    
    public void layoutChildren() {
        final Enumeration elements = this.children.elements();
        while (elements.hasMoreElements()) {
            ((SceneNode)elements.nextElement()).layoutChildren();
        }
    }
    
    public void release() {
        final Enumeration elements = this.children.elements();
        while (elements.hasMoreElements()) {
            ((SceneNode)elements.nextElement()).release();
        }
    }
    
    public void stopChildren() {
        final Enumeration elements = this.children.elements();
        while (elements.hasMoreElements()) {
            ((SceneNode)elements.nextElement()).stopChildren();
        }
    }
    
    public final boolean isFinished() {
        // Like isActive this ORs, so one finished child makes the node finished. Dialog and Screen
        // test it together with isArrived.
        boolean b = super.isFinished();
        final Enumeration elements = this.children.elements();
        while (elements.hasMoreElements()) {
            b |= ((SceneNode)elements.nextElement()).isFinished();
        }
        return b;
    }
}
