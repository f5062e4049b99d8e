/*
 * Unary function that maps a group to its name, for use wherever a UnaryFunction is accepted.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.functor.UnaryFunction;

public class GroupNameFunction extends UnaryFunction<Group, String> {

    public String evaluate(Group group) {
        return group.getName();
    }
}
