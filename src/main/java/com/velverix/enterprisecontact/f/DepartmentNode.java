package com.velverix.enterprisecontact.f;

import com.velverix.enterprisecontact.data.Department;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A department that also holds its tree links; parent is null for the root and for nodes whose
 * parent was not found.
 */
public final class DepartmentNode extends Department implements Serializable  {
    protected DepartmentNode parent;
    protected ArrayList<DepartmentNode> children;

    public DepartmentNode() {
        ensureChildren();
    }

    /**
     * Called both in the constructor and in addChild, so children is never null after either of
     * them runs.
     */
    private void ensureChildren() {
        if (children == null) {
            children = new ArrayList<DepartmentNode>();
        }
    }

    public final DepartmentNode getParent() {
        return parent;
    }
    
    /**
     * Depth-first search in child order that returns the first node with the id, including this
     * node itself.
     */
    public final DepartmentNode findById(int id) {
        if(getId() == id) {
            return this;
        } else {
            // A leaf with no children returns null without searching further.
            if(children != null && !children.isEmpty()) {
                int count = children.size();
                DepartmentNode ret = null;
                for(int index=0; index<count; index++) {
                    ret = children.get(index).findById(id);
                    if(ret != null) {
                        break ;
                    }
                }
                return ret;
            } else {
                return null;
            }
        }
        
    }

    public final void addChild(DepartmentNode node) {
        ensureChildren();
        children.add(node);
    }

    public final ArrayList<DepartmentNode> getChildren() {
        // Returns the live list, so changes made by the caller change this tree.
        return children;
    }

    public final void setParent(DepartmentNode node) {
        this.parent = node;
    }


    @Override
    public final String toString() {
        return super.toString();
    }

}
