/*
 * Loads a domain's name and description into a DomainNameView and saves description edits through
 * a SetDomainDescriptionTask. load must run first: it stores the name and the last saved
 * description, fills both view fields, and then registers itself as the listener. OK launches the
 * task with the current text. On completion the view's text becomes the saved description, and
 * Cancel puts the saved description back into the view.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.name;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.operation.SetDomainDescriptionListener;
import com.elrorio.inet.mft.subsystems.gui.operation.SetDomainDescriptionTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.awt.Component;

public class DomainNamePresenter implements DomainNameListener, SetDomainDescriptionListener {

    private final DomainNameView view;
    private final SetDomainDescriptionTask operations;

    private String domainName;
    private String description;


    /**
     * Builds the description task from the given parent component and pairs it with the view.
     */
    public static DomainNamePresenter create(Component parent, DomainNameView view) {
        return new DomainNamePresenter(view, SetDomainDescriptionTask.create(parent));
    }

    public DomainNamePresenter(DomainNameView view, SetDomainDescriptionTask operations) {
        Assert.notNull(view);
        this.view = view;

        Assert.notNull(operations);
        this.operations = operations;
    }

    public void load(DomainDescriptor descriptor) {
        boolean flag = DomainNameView.flowFlag;
        this.domainName = descriptor.getName();
        this.description = descriptor.getDescription();

        view.setNameText(descriptor.getName());
        view.setDescriptionText(description);

        view.setListener(this);
        if (AbstractEvent.a) {
            DomainNameView.flowFlag = !flag;
        }
    }

    public void onOk(DomainNameView view) {
        // Reads this.view, the view given to the constructor, not the parameter; description stays
        // unchanged until onCompleted, so a Cancel pressed earlier restores the old text.
        operations.launch(this, domainName, this.view.getDescriptionText());
    }

    public void onCancel(DomainNameView view) {
        this.view.setDescriptionText(description);
    }

    public void onCompleted(SetDomainDescriptionTask operation) {
        // The saved description is read from the view at completion, not taken from the text
        // passed to launch, so edits made in between are kept as saved.
        description = view.getDescriptionText();
    }

    /**
     * A cancelled task keeps the previous description, so a later Cancel still restores it.
     */
    public void onCancelled(SetDomainDescriptionTask operation) {}
}
