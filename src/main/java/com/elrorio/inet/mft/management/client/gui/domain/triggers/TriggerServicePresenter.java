/*
 * Mediates between the trigger service panel, its add, edit and delete dialogs, and a save task.
 * Dialogs only add, edit or remove name/value entries in the panel. onSaveConfiguration builds a
 * TriggerServiceConfiguration from the panel and hands it to the save task. The last loaded or
 * saved configuration is kept in a field, and onApplyRequested pushes it back into the panel.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.TriggerServiceConfiguration;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.operation.ConfigurationListener;
import com.elrorio.inet.mft.subsystems.gui.operation.SaveServiceConfigurationTask;
import com.elrorio.util.Assert;

/**
 * Registered as the listener for the panel, the dialogs and the save task, so every callback
 * arrives here.
 */
public class TriggerServicePresenter implements TriggerServiceListener, TriggerAddListener, DialogListener, TriggerDeleteListener, ConfigurationListener {
  private final TriggersPanel view;
  
  private final TriggerDialog addView;
  
  private final InputDialog editView;
  
  private final TriggerDialogs deleteView;
  
  private final SaveServiceConfigurationTask operationHandler;
  
  private String domainName;
  
  /**
   * Set by onDescriptorLoaded and replaced by onCompleted after a save. applyConfiguration reads
   * it, so it must be set before onApplyRequested runs.
   */
  private TriggerServiceConfiguration configuration;
  
  public TriggerServicePresenter(TriggersPanel view, TriggerDialog addView, InputDialog editView, TriggerDialogs deleteView, SaveServiceConfigurationTask operationHandler) {
    Assert.notNull(view);
    this.view = view;
    this.view.setListener(this);
    Assert.notNull(addView);
    this.addView = addView;
    Assert.notNull(editView);
    this.editView = editView;
    Assert.notNull(deleteView);
    this.deleteView = deleteView;
    Assert.notNull(operationHandler);
    this.operationHandler = operationHandler;
  }
  
  public void onViewShown(TriggersPanel panel) {
    // Both fields are cleared before showing, so the add dialog never carries values from an
    // earlier add.
    clearAddForm();
    this.addView.show(this);
  }
  
  private void clearAddForm() {
    this.addView.setFieldValue("");
    this.addView.setValue("");
  }
  
  public void onEditRequested(TriggersPanel panel) {
    String key = panel.getSelectedName();
    String value = panel.getSelectedValue();
    // The edit dialog is filled with the selected row's name and its value.
    this.editView.setValue(key);
    this.editView.setSecondValue(value);
    this.editView.show(this);
  }
  
  public void onApplyRequested(TriggersPanel panel) {
    applyConfiguration();
  }
  
  private void applyConfiguration() {
    // Copies the stored configuration's execution parameters and global variables into the panel.
    this.view.setExecutionParameters(this.configuration.getExecutionParameters());
    this.view.setParameters(this.configuration.getGlobalVariables());
  }
  
  public void onSaveConfiguration(TriggersPanel panel) {
    TriggerServiceConfiguration configuration = toConfiguration(panel);
    // This only starts the save; the configuration field changes later, in onCompleted. domainName
    // comes from the last loaded descriptor.
    this.operationHandler.execute(this, this.domainName, configuration);
  }
  
  private TriggerServiceConfiguration toConfiguration(TriggersPanel panel) {
    return new TriggerServiceConfiguration(panel.getExecutionParameters(), panel
        .getParameters());
  }
  
  public void onDeleteRequested(TriggersPanel panel) {
    this.deleteView.confirmAction(this, panel.getSelectedName());
  }
  
  public void onAddSubmitted(TriggerDialog dialog) {
    try {
      // Validation runs before close, so an empty or duplicate name keeps the dialog open and
      // shows an error.
      validateNewName(dialog);
      dialog.close();
      String key = dialog.getFieldValue();
      String value = dialog.getValue();
      this.view.addEntry(key, value);
    } catch (EmptyNameException e) {
      // An empty name is reported through showError.
      this.deleteView.showError(this);
    } catch (DuplicateNameException e) {
      // A duplicate is reported through showFailure, together with the rejected name.
      this.deleteView.showFailure(this, dialog.getFieldValue());
    } 
  }
  
  private void validateNewName(TriggerDialog dialog) throws EmptyNameException, DuplicateNameException {
    String name = dialog.getFieldValue();
    // Only a zero-length name is rejected, so a name made only of spaces passes.
    if (name.length() == 0)
      throw new EmptyNameException(null); 
    // Names are checked against the panel's current parameter keys, including unsaved entries;
    // adding "path" when the panel already has "path" is rejected.
    if (this.view.getParameters().containsKey(name))
      throw new DuplicateNameException(this, null); 
  }
  
  public void onAddCancelled(TriggerDialog dialog) {
    dialog.close();
  }
  
  public void onEditSubmitted(InputDialog dialog) {
    // Unlike add, no name check runs before the entry is updated.
    dialog.close();
    String key = dialog.getValue();
    String value = dialog.getSecondValue();
    this.view.updateEntry(key, value);
  }
  
  public void onEditCancelled(InputDialog dialog) {
    dialog.close();
  }
  
  public void onDeleteOpened(TriggerDialogs dialogs) {}
  
  public void onDeleteCancelled(TriggerDialogs dialogs) {}
  
  public void onDeleteConfirmed(TriggerDialogs dialogs, String name) {
    // Only the panel changes; the server sees the removal only after the next save.
    this.view.removeEntry(name);
  }
  
  public void onDeleteFinished(TriggerDialogs dialogs) {}
  
  public void onCompleted(SaveServiceConfigurationTask task, Configuration configuration) {
    // The cast expects the save task to report a TriggerServiceConfiguration.
    this.configuration = (TriggerServiceConfiguration)configuration;
  }
  
  public void onCancelled(SaveServiceConfigurationTask task) {}
  
  public void onDescriptorLoaded(DomainDescriptor descriptor) {
    this.domainName = descriptor.getName();
    // The configuration found in the descriptor is cast and applied to the panel straight away.
    this.configuration = (TriggerServiceConfiguration)descriptor.findConfiguration(TriggerServiceConfiguration.class);
    applyConfiguration();
  }
}
