package com.elrorio.inet;

import com.elrorio.util.event.EventContext;

/**
 * A context that event handlers bind to.
 */
public interface BindingContext extends EventContext {
}
