/*
 * Finds a four-way grid path over MapRenderer's passability in A* style. findPath keeps open and
 * closed node lists, repeatedly expands the cheapest open node, and links each new node to its
 * parent with setNext. findNodeIn is the linear lookup that spots duplicate cells. Both lists are
 * static, so every call shares them, and they are emptied before findPath returns.
 */
package unnamed;

import java.util.Vector;

public final class PathFinder {
	private static Vector openSet;
	private static Vector closedSet;

	/**
	 * Returns the cells from the first step after the start up to the goal. It returns an empty
	 * array when start equals goal, and null when the open list runs dry first. Valid cells lie in
	 * 0..maxX-1 and 0..maxY-1, which is twice the tile layer's width and height.
	 */
	public static ListNode[] findPath(int start_x, int start_y, int goal_x, int goal_y) {
		ListNode node1;
		int n;
		ListNode node2;
		ListNode[] returns;
		ListNode node = new ListNode(start_x, start_y);
		ListNode goal = null;
		// node cost: distance from the start plus distance to the goal
		node.setValue(Math.abs(node.getX() - start_x) + Math.abs(node.getY() - start_y) + Math.abs(node.getX() - goal_x) + Math.abs(node.getY() - goal_y));
		openSet.addElement(node);
		MapRenderer mapRender = MapRenderer.getInstance();
		TileLayer map = mapRender.getMap();
		int maxX = map.getWidth() << 1;
		int maxY = map.getHeight() << 1;
		while (!openSet.isEmpty()) {
			int i;
			ListNode currNode = null;
			// take the open node with the lowest cost
			for (i = 0; i < openSet.size(); ++i) {
				ListNode candidate = (ListNode)openSet.elementAt(i);
				// Strict less-than keeps the earliest node on ties. Costs are straight Manhattan
				// sums, so for start (0,0) and goal (3,1) every cell inside that box scores 4 and
				// every cell outside scores more.
				if (currNode != null && currNode.getValue() <= candidate.getValue()) continue;
				currNode = candidate;
			}
			openSet.removeElement(currNode);
			// The goal test runs when a node is taken from the open list, not when it is added, so
			// the goal is accepted only once it is the cheapest open node.
			if (currNode.getX() == goal_x && currNode.getY() == goal_y) {
				goal = currNode;
				break;
			}
			// All four neighbours are handled alike: a new node replaces an open or closed copy of
			// the same cell only if its cost is lower, and a replaced closed copy is removed and
			// the cell reopened.
			if (currNode.getX() - 1 >= 0 && mapRender.isPassable(currNode.getX() - 1, currNode.getY())) {
				node1 = new ListNode(currNode.getX() - 1, currNode.getY());
				node1.setValue(Math.abs(node1.getX() - start_x) + Math.abs(node1.getY() - start_y) + Math.abs(node1.getX() - goal_x) + Math.abs(node1.getY() - goal_y));
				node1.setNext(currNode);
				node2 = PathFinder.findNodeIn(node1.getX(), node1.getY(), closedSet);
				ListNode n2 = PathFinder.findNodeIn(node1.getX(), node1.getY(), openSet);
				if (node2 == null) {
					if (n2 == null) {
						openSet.addElement(node1);
					} else if (n2.getValue() > node1.getValue()) {
						openSet.removeElement(n2);
						openSet.addElement(node1);
					}
				} else if (node2.getValue() > node1.getValue()) {
					closedSet.removeElement(node2);
					if (n2 == null) {
						openSet.addElement(node1);
					} else if (n2.getValue() > node1.getValue()) {
						openSet.removeElement(n2);
						openSet.addElement(node1);
					}
				}
			}
			if (currNode.getX() + 1 < maxX && mapRender.isPassable(currNode.getX() + 1, currNode.getY())) {
				node1 = new ListNode(currNode.getX() + 1, currNode.getY());
				node1.setValue(Math.abs(node1.getX() - start_x) + Math.abs(node1.getY() - start_y) + Math.abs(node1.getX() - goal_x) + Math.abs(node1.getY() - goal_y));
				node1.setNext(currNode);
				node2 = PathFinder.findNodeIn(node1.getX(), node1.getY(), closedSet);
				ListNode n2 = PathFinder.findNodeIn(node1.getX(), node1.getY(), openSet);
				if (node2 == null) {
					if (n2 == null) {
						openSet.addElement(node1);
					} else if (n2.getValue() > node1.getValue()) {
						openSet.removeElement(n2);
						openSet.addElement(node1);
					}
				} else if (node2.getValue() > node1.getValue()) {
					closedSet.removeElement(node2);
					if (n2 == null) {
						openSet.addElement(node1);
					} else if (n2.getValue() > node1.getValue()) {
						openSet.removeElement(n2);
						openSet.addElement(node1);
					}
				}
			}
			if (currNode.getY() - 1 >= 0 && mapRender.isPassable(currNode.getX(), currNode.getY() - 1)) {
				node1 = new ListNode(currNode.getX(), currNode.getY() - 1);
				node1.setValue(Math.abs(node1.getX() - start_x) + Math.abs(node1.getY() - start_y) + Math.abs(node1.getX() - goal_x) + Math.abs(node1.getY() - goal_y));
				node1.setNext(currNode);
				node2 = PathFinder.findNodeIn(node1.getX(), node1.getY(), closedSet);
				ListNode n2 = PathFinder.findNodeIn(node1.getX(), node1.getY(), openSet);
				if (node2 == null) {
					if (n2 == null) {
						openSet.addElement(node1);
					} else if (n2.getValue() > node1.getValue()) {
						openSet.removeElement(n2);
						openSet.addElement(node1);
					}
				} else if (node2.getValue() > node1.getValue()) {
					closedSet.removeElement(node2);
					if (n2 == null) {
						openSet.addElement(node1);
					} else if (n2.getValue() > node1.getValue()) {
						openSet.removeElement(n2);
						openSet.addElement(node1);
					}
				}
			}
			if (currNode.getY() + 1 < maxY && mapRender.isPassable(currNode.getX(), currNode.getY() + 1)) {
				node1 = new ListNode(currNode.getX(), currNode.getY() + 1);
				node1.setValue(Math.abs(node1.getX() - start_x) + Math.abs(node1.getY() - start_y) + Math.abs(node1.getX() - goal_x) + Math.abs(node1.getY() - goal_y));
				node1.setNext(currNode);
				node2 = PathFinder.findNodeIn(node1.getX(), node1.getY(), closedSet);
				ListNode n2 = PathFinder.findNodeIn(node1.getX(), node1.getY(), openSet);
				if (node2 == null) {
					if (n2 == null) {
						openSet.addElement(node1);
					} else if (n2.getValue() > node1.getValue()) {
						openSet.removeElement(n2);
						openSet.addElement(node1);
					}
				} else if (node2.getValue() > node1.getValue()) {
					closedSet.removeElement(node2);
					if (n2 == null) {
						openSet.addElement(node1);
					} else if (n2.getValue() > node1.getValue()) {
						openSet.removeElement(n2);
						openSet.addElement(node1);
					}
				}
			}
			closedSet.addElement(currNode);
		}
		if (goal != null) {
			// walk back from the goal to the start, then reverse into a path
			closedSet.removeAllElements();
			node1 = goal;
			// The closed list is reused as scratch space; the walk stops at the start node, which
			// is why the start is left out of the result.
			while (node1 != null && node1 != node) {
				closedSet.addElement(node1);
				node1 = node1.getNext();
			}
			returns = new ListNode[closedSet.size()];
			n = 0;
			// Reverses the goal-first list so that returns[0] is the step next to the start.
			while (n < returns.length) {
				returns[n] = (ListNode)closedSet.elementAt(returns.length - 1 - n);
				++n;
			}
			openSet.removeAllElements();
			closedSet.removeAllElements();
			return returns;
		}
		openSet.removeAllElements();
		closedSet.removeAllElements();
		return null;
	}

	/**
	 * Linear scan returning the first node at (x, y), or null; findPath calls it twice per
	 * neighbour, once for each list.
	 */
	private static ListNode findNodeIn(int x, int y, Vector nodes) {
		for (int n = 0; n < nodes.size(); ++n) {
			ListNode node = (ListNode)nodes.elementAt(n);
			if (node.getX() != x || node.getY() != y) continue;
			return node;
		}
		return null;
	}

	static {
		PathFinder.openSet = new Vector();
		PathFinder.closedSet = new Vector();
	}
}
