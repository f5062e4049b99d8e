/*
 * Manages the saved searches of one domain. setSearchName stores the domain name, registers this
 * presenter with the filter panel and the view, and starts the load task. The load task's
 * onSuccess caches the list and pushes it to the view. A filter change checks the typed name
 * against that cache, builds a LogSearch from the panel fields and submits it. Create, rename and
 * delete callbacks each reload the list. setSearchName must be called before any other action,
 * because every task is given searchName, which is null until then.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.LogSearch;
import com.elrorio.inet.mft.subsystems.gui.operation.DeleteLogSearchTask;
import com.elrorio.inet.mft.subsystems.gui.operation.LogSearchTask;
import com.elrorio.inet.mft.subsystems.gui.operation.ManagementConfigListener;
import com.elrorio.inet.mft.subsystems.gui.operation.NewLogSearchTask;
import com.elrorio.inet.mft.subsystems.gui.operation.NewLogSearchListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ReportOperationListener3;
import com.elrorio.inet.mft.subsystems.gui.operation.StartLogSearchTask;
import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.ExpressionContext;

import java.awt.Component;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LogSearchPresenter implements FilterChangeListener, LogSearchListener, LogSearchActions, NewLogSearchListener, com.elrorio.inet.mft.subsystems.gui.operation.LogSearchListener, ReportOperationListener3, ManagementConfigListener {

	private final FilterEditPanel settings;
	private final LogSearchPanel view;
	private final LoggingTab tree;
	private final LogExportController dialogs;
	private final LogFileSaver menuHelper;
	private final LogSearchPrompt confirmDialog;

	private final NewLogSearchTask searchExecutor;
	private final LogSearchTask searchLoader;
	private final StartLogSearchTask searchRenamer;
	private final DeleteLogSearchTask searchRemover;

	/**
	 * Domain name that every task and dialog call receives. It is set only by setSearchName.
	 */
	private String searchName;
	/**
	 * Last list delivered by the load task. isNameTaken checks new names against it, so it may lag
	 * behind the server until the next reload finishes.
	 */
	private List<LogSearch> searches;
	

    /**
     * Builds every dialog and task against the same parent component and wires them in through the
     * public constructor.
     */
    public static LogSearchPresenter create(Component parent, FilterEditPanel settings, LogSearchPanel view, LoggingTab tree) {
        return new LogSearchPresenter(
                settings, view, tree,
                LogExportController.create(parent),
                LogFileSaver.create(parent),
                new LogSearchPrompt(parent),
                NewLogSearchTask.create(parent),
                LogSearchTask.create(parent),
                StartLogSearchTask.create(parent),
                DeleteLogSearchTask.create(parent));
    }

    public LogSearchPresenter(FilterEditPanel settings, LogSearchPanel view, LoggingTab tree,
		                      LogExportController dialogs, LogFileSaver menuHelper, LogSearchPrompt confirmDialog,
		                      NewLogSearchTask searchExecutor, LogSearchTask searchLoader,
		                      StartLogSearchTask searchRenamer, DeleteLogSearchTask searchRemover) {
    	Assert.notNull(settings);
        this.settings = settings;
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(tree);
        this.tree = tree;
        Assert.notNull(dialogs);
        this.dialogs = dialogs;
        Assert.notNull(menuHelper);
        this.menuHelper = menuHelper;
        Assert.notNull(confirmDialog);
        this.confirmDialog = confirmDialog;
        Assert.notNull(searchExecutor);
        this.searchExecutor = searchExecutor;
        Assert.notNull(searchLoader);
        this.searchLoader = searchLoader;
        Assert.notNull(searchRenamer);
        this.searchRenamer = searchRenamer;
        Assert.notNull(searchRemover);
        this.searchRemover = searchRemover;

        // Starting with an empty list lets name validation run before the first load without a
        // null check.
        searches = Collections.emptyList();
    }

    public void setSearchName(String name) {
    	Assert.notNull(name);
    	this.searchName = name;

        // Wiring happens on every setSearchName call, and the reload that follows loads the
        // searches of the new name.
        settings.setListener(this);
        view.setController(this);

        searchLoader.execute(this, searchName);
    }

    @Override
    public void onFilterChanged() {
		// An empty or already used name shows confirmDialog.showCleared, and no task is started.
		try {
			checkName();
			LogSearch s = buildSearch();
			// The task's onStart callback then clears the name field and reloads the list.
			searchExecutor.execute(this, searchName, s);
		}
		catch(RuleValidationException e) {
			confirmDialog.showCleared(this);
		}
    }

    @Override
    public void reloadSearches() {
        searchLoader.execute(this, searchName);
    }

    @Override
    public void editSearch(LogSearch s) {
        // Editing passes only the domain name and the search's name to menuHelper.startSave.
        menuHelper.startSave(searchName, s.getName());
    }

    @Override
    public void copySearch(LogSearch s) {
    	dialogs.runExport(searchName, s.getName());
    }

    @Override
    public void renameSearch(String newName) {
        searchRenamer.execute(this, searchName, newName);
    }

    @Override
    public void deleteSearch(LogSearch s) {
        // Nothing is removed here. The search goes to confirmDialog, and removal happens in
        // onSearch.
        confirmDialog.confirmSearch(this, s);
    }

	@Override
	public void onClear() {
	}

	@Override
	public void onSearch(LogSearch s) {
		// Starts removing the named search from the current domain. onCompleted then reloads the
		// list.
		searchRemover.launch(this, searchName, s.getName());
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onStart(NewLogSearchTask t) {
		tree.selectPanel(view);
		settings.clearFieldText();
    	searchLoader.execute(this, searchName);
	}

	@Override
	public void onEnd(NewLogSearchTask t) {
	}

	@Override
	public void onSuccess(LogSearchTask t, List<LogSearch> searches) {
		// The cached list is the one validation checks against, so it is replaced together with
		// the view's list.
		this.searches = searches;
		view.setSearches(searches);
	}

	/**
	 * On a failed load, the cached list and the view keep their previous contents.
	 */
	@Override
	public void onFailure(LogSearchTask t) {
	}

	@Override
	public void onSuccess(StartLogSearchTask t) {
		// A successful rename reloads, so both the cache and the view show the new name.
		searchLoader.execute(this, searchName);
	}

	@Override
	public void onFailure(StartLogSearchTask t) {
	}

	@Override
	public void onCompleted(DeleteLogSearchTask t) {
		searchLoader.execute(this, searchName);
	}

	@Override
	public void onCancelled(DeleteLogSearchTask t) {
	}
	
	private void checkName() throws RuleValidationException {
		ensureNameValid();
	}
	
	/**
	 * Throws when the field text is empty or exactly matches an existing search name. The
	 * comparison is case-sensitive, so with "Errors" saved, "errors" still passes.
	 */
	private void ensureNameValid() throws RuleValidationException {
		String name = settings.getFieldText();
		
		if(name.length() == 0 || isNameTaken(name)) {
			throw new RuleValidationException(null);
		}
	}

	/**
	 * Linear scan of the cached list using equals on names. The first match ends the scan.
	 */
	private boolean isNameTaken(String name) {
		for(LogSearch s : searches) {
			if(s.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

    /**
     * The creation date is the current time. Start and end dates are included only when the
     * panel's date range is enabled, otherwise both are null.
     */
    private LogSearch buildSearch() {
        UnaryFunction<ExpressionContext, Object> e = buildCriteria();
        return new LogSearch(
                settings.getFieldText(),
                settings.getLimit(),
                new Date(),
                settings.isDateRangeEnabled() ? settings.getStartDate() : null,
                settings.isDateRangeEnabled() ? settings.getEndDate() : null,
                e
        );
    }

    /**
     * A new builder is created on each call, so the criteria reflect the panel state at the moment
     * of submission.
     */
    private UnaryFunction<ExpressionContext, Object> buildCriteria() {
		return new SearchExpressionBuilder(settings).build();
	}
	
}
