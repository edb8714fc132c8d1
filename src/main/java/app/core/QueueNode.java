/*
 * A mutable singly linked node; next stays null until another node is assigned after it.
 */
package app.core;

/**
 * A node of a linked queue: its value and the next node.
 */
public class QueueNode {
    public Object value;
    public QueueNode next;

    public QueueNode(Object value) {
        this.value = value;
    }
}
