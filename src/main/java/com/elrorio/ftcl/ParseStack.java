/*
 * Stack of parse tree nodes with nested scopes. enter marks where a node's children begin;
 * finishCount or finishIf later pops those children, attaches them to the parent in push order and
 * pushes the parent back. savedDepths keeps the start of each enclosing scope and base holds the
 * start of the current one. Each enter must be matched by one finish call or unwindTo, since each
 * of these pops one saved start.
 */
package com.elrorio.ftcl;

import java.util.Stack;

class ParseStack
{

    private Stack<Node> nodes;
    private Stack<Integer> savedDepths;
    /**
     * size tracks the number of nodes pushed and base is the index where the current scope starts,
     * so depth counts only the nodes pushed since the last enter.
     */
    private int size;
    private int base;
    private boolean finished;

    boolean isFinished()
    {
        return finished;
    }

    ParseStack()
    {
        nodes = new Stack();
        savedDepths = new Stack();
        size = 0;
        base = 0;
    }

    void reset()
    {
        nodes.removeAllElements();
        savedDepths.removeAllElements();
        size = 0;
        base = 0;
    }

    Node getRoot()
    {
        return (Node)nodes.elementAt(0);
    }

    void push(Node node)
    {
        nodes.push(node);
        size++;
    }

    @SuppressWarnings("cast")
	Node pop()
    {
        size--;
        // Popping below the current scope's start ends that scope, so the start of the enclosing
        // scope is restored.
        if(size < base)
        {
            Integer integer = (Integer)savedDepths.pop();
            base = integer.intValue();
        }
        return (Node)nodes.pop();
    }

    Node peek()
    {
        return (Node)nodes.peek();
    }

    int depth()
    {
        return size - base;
    }

    void unwindTo(Node node)
    {
        for(; size > base; pop());
        Integer integer = (Integer)savedDepths.pop();
        base = integer.intValue();
    }

    void enter(Node node)
    {
        savedDepths.push(new Integer(base));
        base = size;
        node.open();
    }

    void finishCount(Node pnode, int count)
    {
        Integer integer = (Integer)savedDepths.pop();
        base = integer.intValue();
        // Children come off in reverse order, so the index counts down: with count 3, the last
        // pushed node gets index 2 and the first gets 0.
        int i = count;
        while(i-- > 0) 
        {
            Node node = pop();
            node.setParent(pnode);
            pnode.addChild(node, i);
        }
        pnode.close();
        push(pnode);
        finished = true;
    }

    void finishIf(Node pnode, boolean flag)
    {
        // When the flag is true, all nodes of the scope become children; when it is false, the
        // scope is closed but its nodes stay on the stack for the enclosing scope.
        if(flag) {
            int i = depth();
            Integer integer = (Integer)savedDepths.pop();
            base = integer.intValue();
            int j = i;
            while(j-- > 0) 
            {
                Node node = pop();
                node.setParent(pnode);
                pnode.addChild(node, j);
            }
            pnode.close();
            push(pnode);
            finished = true;
        } else
        {
            Integer savedBase = (Integer)savedDepths.pop();
            base = savedBase.intValue();
            finished = false;
        }
    }
}
