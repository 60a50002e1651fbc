package com.velverix.enterprisecontact.f;

import android.content.Context;
import android.util.SparseArray;

import com.velverix.enterprisecontact.activity.MainActivity;
import com.velverix.enterprisecontact.db.DeptAndStaff;
import com.velverix.enterprisecontact.util.PreferenceUtil;
import com.velverix.enterprisecontact.util.SerializeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Builds a department hierarchy from a flat list by matching each node's parent_id against the
 * other nodes' ids.
 */
public final class DepartmentTree {

    private List<DepartmentNode> nodes;

    private DepartmentNode root;

    private boolean valid = true;

    public DepartmentTree() {
    }

    /**
     * Indexing must come first, because linking looks parents up in the index.
     */
    public DepartmentTree(List<DepartmentNode> nodes) {
        this.nodes = nodes;
        HashMap<String, DepartmentNode> indexedNodes = indexNodes();
        linkParents(indexedNodes);
    }

    /**
     * A null root gives null rather than throwing.
     */
    public static DepartmentNode findNodeById(DepartmentNode node, int id) {
        if(node == null) return null;
        return node.findById(id);
    }

    private void linkParents(HashMap<String, DepartmentNode> indexedNodes) {
        Iterator iterator = indexedNodes.values().iterator();
        while (iterator.hasNext()) {
            DepartmentNode element = (DepartmentNode)iterator.next();
            String key = String.valueOf(element.getParent_id());
            // A node whose parent id is not in the list, such as the root with -1, stays unlinked.
            if (!indexedNodes.containsKey(key)) {
                continue;
            }
            DepartmentNode parent = indexedNodes.get(key);
            if(parent == null) {
                // Only reachable if the map holds a null value; linking stops there and leaves the
                // tree partly built.
                valid = false;
                break;
            }
            element.setParent(parent);
            parent.addChild(element);
        }
    }


    /**
     * 判断是否能被选中（以root部门构建的树）
     */
    public static boolean canSelect(Context context, int entId, int currentId) {
    	SparseArray<DepartmentNode> departmentTrees = MainActivity.getDepartmentTrees(context);
    	DepartmentNode rootNode = departmentTrees.get(entId);
    	DepartmentNode currentNode = DepartmentTree.findNodeById(rootNode, currentId);
        // 根据系统选项来判断是否显示
        int value  = PreferenceUtil.getInt("entId"+entId, context);
    	boolean ret = true;
    	if(value == 0) {
    		ArrayList<DeptAndStaff> departmentAndStaffs = SerializeUtil.loadDepts(context);
    		// The loop stops at the first matching department, so later entries of the same
    		// enterprise are not checked.
    		for(DeptAndStaff object : departmentAndStaffs) {
    			if(entId == object.getEntID()) {
    				DepartmentNode node = DepartmentTree.findNodeById(rootNode, object.getDeptID());
    				// node or currentNode is null if its id is missing from this enterprise's
    				// tree; such an entry decides nothing.
    				if(node == null || currentNode == null) {
    					continue;
    				}
    				if(node.getParent_id() == currentNode.getId()) {
    					ret = false;
    					break;
    				}
    				if(node.getId() == currentNode.getId()) {
    					ret = false;
    					break;
    				}
    			}
    		}
    	} else {
    		ArrayList<DeptAndStaff> departmentAndStaffs = SerializeUtil.loadDepts(context);
    		for(DeptAndStaff object : departmentAndStaffs) {
    			if(entId == object.getEntID()) {
    				DepartmentNode node = DepartmentTree.findNodeById(rootNode, object.getDeptID());
    				if(node == null || currentNode == null) {
    					continue;
    				}
    				if(node.getParent_id() == currentNode.getId()) {
    					ret = false;
    					break;
    				}

    				if(DepartmentTree.isAncestor(node, currentNode)) {
    					ret = false;
    					break;
    				}
    			}
    		}
    	}
    	return ret;
    }
    
    private static boolean isAncestor(DepartmentNode src, DepartmentNode target) {
    	boolean ret = false;
    	// A source with no parent is the root, which counts as an ancestor of every node.
    	if(src.getParent_id()==-1) {
    		return true;
    	}
    	// Siblings, meaning nodes that share a parent, are treated as a match too.
    	if(src.getParent()==target.getParent()) {
    		return true;
    	}
    	// Walks up from target until the root, whose parent_id is -1, and ends the walk.
    	while(target!=null && target.getParent_id()!=-1) {
    		if(target.getParent().getId() == src.getId()) {
    			ret = true;
    			break;
    		}
    		target = target.getParent();
    	}
    	return ret;
    }

    private HashMap<String, DepartmentNode> indexNodes() {
        HashMap<String, DepartmentNode> ret = new HashMap<String, DepartmentNode>();
        Iterator<DepartmentNode> iterator = nodes.iterator();
        while (iterator.hasNext()) {
            DepartmentNode element = iterator.next();
            // With several nodes at parent_id -1, the last one in list order becomes root.
            if(element.getParent_id() == -1) {
                root = element;
            }
            // Keys are string ids, so a later node with a duplicate id replaces the earlier one.
            ret.put(String.valueOf(element.getId()), element);
        }
        return ret;
    }

    public final DepartmentNode getRoot() {
        return root;
    }
}
