/*
 * Builds and drives the server GUI's main frame: a navigation pane and a status bar in a
 * BorderLayout, plus two menus that callers fill with entries. As a DomainManager it keeps one
 * DomainView per domain, stored by name in a map with a separate list for order and indexes. Each
 * add, insert and remove also updates the navigation pane's nodes. Server parameters go to the
 * pane directly, while statistics are queued to the Swing event thread and then handed to each
 * matching domain entry. Closing the frame goes to the CloseHandler passed to show.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.ServerParameters;
import com.elrorio.inet.mft.ServerStatistics;
import com.elrorio.inet.mft.management.client.common.DomainEntry;
import com.elrorio.inet.mft.management.client.common.DomainManager;
import com.elrorio.inet.mft.management.client.gui.ServerNavigationPane;
import com.elrorio.inet.mft.management.client.gui.domain.DomainView;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Represents the main window of the server GUI.
 */
public class MainWindow
    implements DomainManager {

  /**
   * Starting frame size; initFrame applies it before centring the frame on screen.
   */
  private static final Dimension defaultSize = new Dimension(800, 600);
  private static final Image iconImage =
      new ImageIcon(MainWindow.class.getResource(decodeStrings(toXorChars(""))), "").getImage();

  private final Resources resources;
  private final JFrame frame;
  private final JMenuBar menuBar;
  private final JMenu fileMenu;
  private final JMenu toolsMenu;
  final ServerNavigationPane domainPanel;
  private final StatusBar statusBar;

  private final EventContext eventContext;
  /**
   * Domain names in order; indexOfDomain and getDomainCount read this list, not the map.
   */
  private final List<String> domainNames;
  /**
   * Views keyed by domain name; containment checks, removal and statistics lookups go through this
   * map.
   */
  private final Map<String, DomainEntry> domains;

  /**
   * Set by show and null until then, so requestClose needs show to have run first.
   */
  private CloseHandler listener;

  /**
   * Every component is created before initialize runs, because the init steps wire the menus, pane
   * and status bar into the frame.
   */
  public MainWindow(EventContext eventContext) {
    Assert.notNull(eventContext);
    this.eventContext = eventContext;
    this.resources = new Resources(encodedStrings[3]);

    frame = new JFrame();
    menuBar = new JMenuBar();
    fileMenu = new JMenu();
    toolsMenu = new JMenu();

    domainPanel = new ServerNavigationPane();
    statusBar = new StatusBar();

    domainNames = CollectionTools.newLinkedList();
    domains = CollectionTools.newMap();

    initialize();
  }

  public void show(CloseHandler listener) {
    Assert.notNull(listener);
    this.listener = listener;
    frame.setVisible(true);
  }

  public void close() {
    frame.dispose();
  }

  public JFrame getFrame() {
    return frame;
  }

  public DomainEntry[] getDomainNodes() {
    return Algorithms.toArray(domains.values(), DomainEntry.class);
  }

  /**
   * The view node is added straight to the pane, and this method checks for no duplicate name,
   * unlike insertDomain.
   */
  public DomainEntry addDomain(DomainDescriptor domainDescriptor) {
    String domainName = domainDescriptor.getName();
    DomainView view = new DomainView(eventContext, domainDescriptor, this);
    domains.put(domainName, view);

    domainNames.add(domainName);
    domainPanel.addNodes(view);
    revalidateView();

    return view;
  }

  public DomainEntry insertDomain(int position, DomainDescriptor domainDescriptor)
      throws Throwable {
    String domainName = domainDescriptor.getName();
    Assert.isFalse(containsDomain(domainName),
        encodedStrings[5]);

    // A position inside the list overwrites the name stored there; any position at or past the end
    // appends, e.g. position 5 with 3 names appends it as the fourth.
    if (position < domainNames.size()) {
      domainNames.set(position, domainName);
    } else {
      domainNames.add(domainName);
    }

    DomainView view = new DomainView(eventContext, domainDescriptor, this);
    domains.put(domainName, view);

    refreshDomains();

    return view;
  }

  public void removeDomain(String domainName) {
    DomainEntry entry = domains.remove(domainName);

    // Unknown names return here, so removing the same name twice is a no-op.
    if (entry == null) {
      return;
    }

    domainPanel.removeNodes(entry);
    domainNames.remove(domainName);
    entry.destroy();
    revalidateView();
  }

  public boolean containsDomain(String domainName) {
    return domains.containsKey(domainName);
  }

  public int getDomainCount() {
    return domainNames.size();
  }

  public int indexOfDomain(String domainName) {
    return domainNames.indexOf(domainName);
  }

  public void clearDomains() {
    // Iterates over a copy because removeDomain removes from domainNames, and changing a standard
    // list during a for-each over it fails with ConcurrentModificationException.
    for (String domainName : domainNames.toArray(new String[domainNames.size()])) {
      removeDomain(domainName);
    }

    domainPanel.reset();
  }

  public void addFileMenuItem(MenuEntry menuEntry) {
    fileMenu.add(menuEntry.getMenuItem());
  }

  public void addToolsMenuItem(MenuEntry menuEntry) {
    toolsMenu.add(menuEntry.getMenuItem());
  }

  public void addFileSeparator() {
    fileMenu.addSeparator();
  }

  public void addToolsSeparator() {
    toolsMenu.addSeparator();
  }

  public void addDomainItem(MenuEntry menuEntry) {
    domainPanel.setSubsystem(menuEntry);
  }

  public void updateParameters(ServerParameters serverParameters) {
    domainPanel.setLicense(serverParameters.getLicense());
    domainPanel.setNetworkInterfaces(serverParameters.getInterfaces());
  }

  public void updateStatistics(final ServerStatistics serverStatistics) {
    // Callers may be on any thread; invokeLater makes this update of the pane and the domain
    // entries run on the Swing event thread.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        domainPanel.setStatistics(serverStatistics);
        domainPanel.repaint();
        distributeStatistics(serverStatistics);
      }
    });
  }

  private void distributeStatistics(ServerStatistics statistics) {
    for (DomainStatistics domain : statistics.getDomainStatistics()) {
      DomainEntry entry = domains.get(domain.getDomainName());
      // Statistics for a domain with no view in the map are skipped.
      if (entry != null) {
        entry.applyStatistics(domain);
      }
    }
  }

  public void setStatus(String text) {
    statusBar.setMessage(text);
  }

  public void showLoadingStatus() {
    statusBar.setTitle(resources.getString(encodedStrings[0]));
  }

  public void showReadyStatus() {
    statusBar.setTitle(resources.getString(encodedStrings[4]));
  }

  protected void requestClose() {
    listener.handleClose(this);
  }

  private void initialize() {
    initFrame();
    initMenuText();
    initListeners();
  }

  private void initFrame() {
    initContentPane();
    initMenuBar();
    frame.setSize(defaultSize);
    frame.setIconImage(iconImage);
    // Passing null centres the frame on the screen; this runs after setSize so the centring uses
    // the final size.
    frame.setLocationRelativeTo(null);
  }

  private void initMenuText() {
    frame.setTitle(resources.getString(encodedStrings[10]));

    fileMenu.setText(resources.getString(encodedStrings[8]));
    fileMenu.setMnemonic(resources.getChar(encodedStrings[7]));
    fileMenu.setFont(fileMenu.getFont().deriveFont(Font.PLAIN));

    toolsMenu.setText(resources.getString(encodedStrings[6]));
    toolsMenu.setMnemonic(resources.getChar(encodedStrings[9]));
    toolsMenu.setFont(fileMenu.getFont().deriveFont(Font.PLAIN));
  }

  private void initListeners() {
    // DO_NOTHING_ON_CLOSE stops Swing from hiding or disposing the frame itself when the user
    // closes it; the reaction is left to the WindowCloseListener added next.
    frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    frame.addWindowListener(new WindowCloseListener(this));
  }

  private void initMenuBar() {
    menuBar.add(fileMenu);
    menuBar.add(toolsMenu);

    frame.setJMenuBar(menuBar);
  }

  private void initContentPane() {
    JPanel contentPane = new JPanel(new BorderLayout());
    contentPane.add(domainPanel, encodedStrings[1]);
    contentPane.add(statusBar, encodedStrings[2]);
    frame.setContentPane(contentPane);
  }

  /**
   * Removes every node and re-adds them in the map's value order, so the pane's order follows the
   * map rather than domainNames.
   */
  private void refreshDomains() {
    DomainEntry[] entries = getDomainNodes();

    for (DomainEntry entry : entries) {
      domainPanel.removeNodes(entry);
    }

    for (DomainEntry domainEntry : entries) {
      domainPanel.addNodes(domainEntry);
    }

    revalidateView();
  }

  private void revalidateView() {
    domainPanel.revalidate();
    domainPanel.repaint();
  }

  private static char[] toXorChars(String s) {
    final char[] chars = s.toCharArray();

    if (chars.length < 2) {
      chars[0] ^= 0x36;
    }

    return chars;
  }

  /**
   * Filled during class initialization, so the table is ready before any constructor or method
   * indexes into it.
   */
  private static final String[] encodedStrings = {
      decodeStrings(toXorChars("")),
      decodeStrings(toXorChars("")),
      decodeStrings(toXorChars("")),
      decodeStrings(toXorChars("")),
      decodeStrings(toXorChars("")),
      decodeStrings(toXorChars("")),
      decodeStrings(toXorChars("")),
      decodeStrings(toXorChars("")),
      decodeStrings(toXorChars("")),
      decodeStrings(toXorChars("")),
      decodeStrings(toXorChars(""))
  };

  /**
   * XORs each char in place with one of five keys chosen by index modulo 5 and returns the
   * interned string, e.g. index 7 gives 7 % 5 = 2, so key 91.
   */
  private static String decodeStrings(final char[] s) {
    final int len = s.length;
    final char[] out = s;

    for (int i = 0; i < len; ++i) {
      out[i] ^= i % 5 == 0 ? 71 :
          i % 5 == 1 ? 1 :
              i % 5 == 2 ? 91 :
                  i % 5 == 3 ? 13 :
                      54;
    }

    return new String(out).intern();
  }

}
