/*
 * Interactive shell loop. run prints a banner, opens the manager and starts the heartbeat, then
 * keeps asking the CommandParser for a command and lets the command call back the matching visitor
 * method here, until onExit sets stopped. The static table of eight handlers is shared by all
 * instances: the parser is built from it and onListCommands prints its keys. The mapping is as
 * typed: StatusCommand reaches onExit, VersionCommand reaches onStartAllDomains and ConnectCommand
 * reaches onStartDomain. The domain handlers catch exceptions and print a localized message, so a
 * failing command does not end the loop.
 */
package com.elrorio.inet.mft.application.shell;

import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.management.service.HeartBeat;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.service.Service;

public class ConsoleShell
        implements CommandVisitor, ErrorCommandVisitor, ListDomainsCommandVisitor, DomainStatisticsCommandVisitor, ListCommandsVisitor, ExitCommandVisitor, StartAllDomainsVisitor, StartDomainVisitor, StartNamedDomainVisitor, FileVisitor {

    /**
     * The array order is the order of keys that onListCommands prints.
     */
    private static final CommandHandler[] commands;

    /**
     * Resource keys for the shell's messages, plus strings[2], which is placed between entries in
     * joined lists.
     */
    private static final String[] strings;

    static {
        String[] ss = new String[20];
        ss[0] = decodeString(toXorChars(""));
        ss[1] = decodeString(toXorChars(""));
        ss[2] = decodeString(toXorChars(""));
        ss[3] = decodeString(toXorChars(""));
        ss[4] = decodeString(toXorChars(""));
        ss[5] = decodeString(toXorChars(""));
        ss[6] = decodeString(toXorChars(""));
        ss[7] = decodeString(toXorChars(""));
        ss[8] = decodeString(toXorChars(""));
        ss[9] = decodeString(toXorChars(""));
        ss[10] = decodeString(toXorChars(""));
        ss[11] = decodeString(toXorChars(""));
        ss[12] = decodeString(toXorChars(""));
        ss[13] = decodeString(toXorChars(""));
        ss[14] = decodeString(toXorChars(""));
        ss[15] = decodeString(toXorChars(""));
        ss[16] = decodeString(toXorChars(""));
        ss[17] = decodeString(toXorChars(""));
        ss[18] = decodeString(toXorChars(""));
        ss[19] = decodeString(toXorChars(""));
        strings = ss;

        CommandHandler[] commandHandlers = new CommandHandler[8];
        commandHandlers[0] = new ListDomainsCommandFactory();
        commandHandlers[1] = new DomainStatisticsCommandFactory();
        commandHandlers[2] = new SimpleCommandFactory();
        commandHandlers[3] = new StatusCommandFactory();
        commandHandlers[4] = new VersionCommandFactory();
        commandHandlers[5] = new ConnectCommandFactory();
        commandHandlers[6] = new NoArgCommandFactory();
        commandHandlers[7] = new NamedCommandFactory();
        commands = commandHandlers;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4b;
        }
        return chars;
    }

    private static String decodeString(char[] s) {
        int i = 0;
        char c;
        char c1;
        for (; s.length > i; ++i) {
            c = s[i];
            switch (i % 5) {
                case 0:
                    c1 = 5;
                    break;
                case 1:
                    c1 = 43;
                    break;
                case 2:
                    c1 = 45;
                    break;
                case 3:
                    c1 = 124;
                    break;
                default:
                    c1 = 75;
                    break;
            }
            s[i] = (char) (c ^ c1);
        }
        return new String(s).intern();
    }

    private final Manager manager;
    private final HeartBeat heartBeat;
    private final Resources resources;
    private final CommandParser dispatcher;
    /**
     * Set only by onExit and checked before each read, so the loop ends right after the exit
     * command has finished.
     */
    private boolean stopped;

    public ConsoleShell(Manager manager, HeartBeat heartBeat, Resources resources) {
        // Command.flag is read once here; a nonzero value flips the static AbstractEvent.flag,
        // which every shell shares.
        int flag = Command.flag;
        Assert.notNull(manager);
        this.manager = manager;
        Assert.notNull(heartBeat);
        this.heartBeat = heartBeat;
        Assert.notNull(resources);
        this.resources = resources;
        this.dispatcher = new CommandParser(commands);
        if (flag != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    public void run() throws Exception {
        // The flag is read once at entry, so a change made later by onListCommands does not stop
        // this loop; a nonzero value at entry limits the loop to one command.
        int flag = Command.flag;
        printBanner();
        // openManager rethrows on failure, so run ends before any command is read.
        openManager();
        while (!stopped) {
            ShellCommand command = dispatcher.readCommand();
            command.accept(this, dispatcher);
            if (flag != 0) {
                break;
            }
        }
    }

    public void onCommandEvent(Command command, CommandParser visitor) {
        print(resources.getString(strings[12]));
    }

    public void onError(ErrorCommand command, CommandParser visitor) {
        print(resources.getString(strings[5]));
    }

    public void onListDomains(ListDomainsCommand command, CommandParser visitor) {
        int flag = Command.flag;
        try {
            DomainDescriptor[] domains = manager.getDomains();

            // A null array and an empty array both print the no-domains message.
            if ((domains == null) || (domains.length == 0)) {
                print(resources.getString(strings[8]));
            } else {
                StringBuilder buf = new StringBuilder();
                for (int i = 0; i < domains.length; i++) {
                    // The separator goes only between names: the domains a, b, c join as a,
                    // separator, b, separator, c.
                    if (i > 0) {
                        buf.append(strings[2]);
                    }

                    buf.append(domains[i].getName());
                    if (flag != 0) {
                        break;
                    }
                }
                print(resources.getString(strings[10], buf.toString()));
            }
        } catch (Exception e) {
            print(resources.getString(strings[9], e.getMessage()));
        }
    }

    public void onDomainStatistics(NamedCommand command, CommandParser visitor) {
        try {
            DomainStatistics statistics = manager.getDomainStatistics(
                    command.getCode());

            // Null start or stop dates become empty strings, so the message always receives all
            // nine arguments.
            print(resources.getString(
                    strings[13],
                    new Object[]{
                            statistics.getStartDate() != null ? statistics.getStartDate().toString() : "",
                            statistics.getStopDate() != null ? statistics.getStopDate().toString() : "",
                            statistics.getCurrentSessions(),
                            statistics.getTotalSessions(),
                            statistics.getBytesUploaded(),
                            statistics.getFilesUploaded(),
                            statistics.getBytesDownloaded(),
                            statistics.getFilesDownloaded(),
                            statistics.getFilesDeleted()}
            ));
        } catch (Exception e) {
            print(resources.getString(
                    strings[14],
                    e.getMessage()
            ));
        }
    }

    public void onListCommands(SimpleCommand command, CommandParser visitor) {
        int flag = Command.flag;
        StringBuilder commandsLine = new StringBuilder();
        for (int i = 0; i < commands.length; i++) {
            if (i > 0) {
                commandsLine.append(strings[2]);
            }
            commandsLine.append(commands[i].getKey());
            if (flag != 0) {
                break;
            }
        }
        print(resources.getString(strings[1], commandsLine.toString()));
        // When AbstractEvent.flag is true, Command.flag becomes the value read at entry plus one
        // (0 becomes 1), so later loops in this class stop after one pass.
        if (AbstractEvent.flag) {
            flag++;
            Command.flag = flag;
        }
    }

    public void onExit(StatusCommand command, CommandParser visitor) {
        // The heartbeat is stopped before the manager is closed, the reverse of the order in
        // openManager.
        heartBeat.stop();
        manager.close();
        print(resources.getString(strings[17]));
        stopped = true;
    }

    public void onStartAllDomains(VersionCommand command, CommandParser visitor) {
        int flag = Command.flag;
        try {
            // Domains are started in the order returned; the first exception skips the rest and
            // prints the error message, and domains already started are not stopped again.
            String[] names = manager.getDomainNames();
            for (String name : names) {
                manager.startDomain(name);
                if (flag != 0) {
                    break;
                }
            }
            print(resources.getString(strings[16]));
        } catch (Exception e) {
            print(resources.getString(strings[15], e.getMessage()));
        }
    }

    public void onStartAllDomainsWithReport(StartAllDomainsWithReportCommand command, CommandParser visitor) {
        int flag = Command.flag;
        try {
            // Same steps as onStartAllDomains, but with its own success and error message keys.
            String[] names = manager.getDomainNames();
            for (String name : names) {
                manager.startDomain(name);
                if (flag != 0) {
                    break;
                }
            }
            print(resources.getString(strings[19]));
        } catch (Exception e) {
            print(resources.getString(strings[18], e.getMessage()));
        }
    }

    public void onStartDomain(ConnectCommand command, CommandParser visitor) {
        try {
            manager.startDomain(command.getCode());
            print(resources.getString(strings[6]));
        } catch (Exception e) {
            print(resources.getString(strings[7], e.getMessage()));
        }
    }

    public void onStartNamedDomain(StartNamedDomainCommand command, CommandParser visitor) {
        try {
            manager.startDomain(command.getCode());
            print(resources.getString(strings[4]));
        } catch (Exception e) {
            print(resources.getString(strings[3], e.getMessage()));
        }
    }

    /**
     * Both failure paths print strings[11] and rethrow, but only the ServiceException path closes
     * the manager first.
     */
    private void openManager() throws Exception {
        try {
            manager.open();
            heartBeat.start(manager);
        } catch (Manager.ManagerException e) {
            print(resources.getString(strings[11], e.getMessage()));
            throw e;
        } catch (Service.ServiceException e) {
            manager.close();
            print(resources.getString(strings[11], e.getMessage()));
            throw e;
        }
    }

    private void printBanner() {
        print(resources.getString(strings[0]));
    }

    private void print(String msg) {
        System.out.println(msg);
        System.out.print("");
    }
}
