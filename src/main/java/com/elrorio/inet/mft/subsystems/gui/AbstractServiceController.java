/*
 * Base for controllers that show a service descriptor in a view and write edits back. load and
 * refresh fill the view from the held descriptor, or fill it with defaults when none is held. save
 * builds a new descriptor from the view, sends it as a management request through RequestExecutor,
 * and keeps it only if that succeeds.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.inet.mft.management.ManagementRequest;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Base view controller that edits a service descriptor.
 */
public abstract class AbstractServiceController<D extends ServiceDescriptor,
    V extends ViewHost>
    implements ViewController<V> {

  protected final EventContext context;
  protected final String serviceName;
  protected D descriptor;

  protected AbstractServiceController(EventContext eventContext, String serviceName, D descriptor) {
    Assert.notNull(eventContext);
    this.context = eventContext;
    this.serviceName = serviceName;
    this.descriptor = descriptor;
  }

  public void load(V view) {
    if (descriptor != null) {
      initView(descriptor, view);
    } else {
      initDefaultView(view);
    }
  }

  public void save(V view) {
    D newDescriptor = newDescriptor(view);

    try {
      applyDescriptor(newDescriptor);
      // The held descriptor is replaced only after the request is built and executed without
      // throwing. On failure the old one stays and the error goes to the view, so the next refresh
      // shows the last applied state.
      this.descriptor = newDescriptor;
    } catch (Throwable e) {
      view.displayError(e);
    }
  }

  public void refresh(V view) {
    if (descriptor != null) {
      initView(descriptor, view);
    } else {
      initDefaultView(view);
    }
  }

  protected abstract void initView(D descriptor, V view);

  protected abstract void initDefaultView(V view);

  protected abstract D newDescriptor(V view);

  protected abstract ManagementRequest createSetRequest(D newDescriptor)
      throws Throwable;

  private void applyDescriptor(D newDescriptor)
      throws Throwable {
    ManagementRequest request = createSetRequest(newDescriptor);
    new RequestExecutor<>(context, request).execute();
  }

}
