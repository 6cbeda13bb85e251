/*
 * Runs the plug-in end to end through StandInServer. Each test writes session files or runs
 * console lines such as join, move, tick, click and view. It then checks the printed text, the
 * YAML files under plugins/TimePlayed/data and the answers of TimePlayed.getAPI. Every batch of
 * lines goes through run, which clears the captured output first and fails the test if an
 * exception is printed. Every test through run therefore also checks that no handler throws. A
 * session file is named by the player's UUID and holds Sessions.<key>.Start and End in epoch
 * milliseconds.
 */
package dev.fennoro.timeplayed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fennoro.timeplayed.api.ITimeData;
import dev.fennoro.timeplayed.api.TimePlayedAPI;
import dev.fennoro.timeplayed.core.data.TimeData;
import dev.fennoro.timeplayed.main.TimePlayed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Each test starts the stand-in server in a new folder with the plug-in from the class path, and
 * drives it with console lines.
 */
class TimePlayedTest {

    /**
     * One hour in milliseconds, the unit of session timestamps and of getTotalPlaytime, as the
     * assertion on Carol's 22 * HOUR total shows.
     */
    static final long HOUR = 3600000L;

    /**
     * JUnit gives each test a new empty folder, so config.yml and the data files never carry over
     * from one test to the next.
     */
    @TempDir
    File _folder;
    /**
     * Collects what the server prints; run resets it, so each call returns only the lines of its
     * own batch.
     */
    ByteArrayOutputStream _out = new ByteArrayOutputStream();
    /**
     * The reload test replaces this with a second server over the same folder, and stop then
     * disables that one.
     */
    StandInServer _server;

    @BeforeEach
    void start() throws IOException {
        _server = new StandInServer(_folder, new PrintStream(_out, true));
        _server.enable();
    }

    @AfterEach
    void stop() {
        _server.disable();
    }

    String run(String... lines) {
        _out.reset();
        for (String line : lines) _server.run(line);
        String out = _out.toString();
        // The failure message is the whole output, so the trace of a handler that threw appears in
        // the report.
        assertFalse(out.contains("Exception"), out);
        return out;
    }

    /**
     * Looks the player up by name, so a file can be named before that player ever joins, as
     * writeActivePlayers does.
     */
    UUID id(String name) {
        return _server.player(name).getUniqueId();
    }

    TimeData timeData(String name) {
        // Cast to TimeData to reach getActiveSession, which the AFK and reload tests read.
        return (TimeData) TimePlayed.getAPI().getTimeData(id(name));
    }

    ConfigurationSection sessions(String name) {
        // Read from disk on each call, not through the plug-in, so it shows only what has been
        // saved so far.
        YamlConfiguration data = YamlConfiguration.loadConfiguration(new File(_folder, "plugins/TimePlayed/data/" + id(name) + ".yml"));
        return data.getConfigurationSection("Sessions");
    }

    /**
     * Takes start and end pairs, keyed by the index of the start: three sessions get keys s0, s2
     * and s4.
     */
    void writeSessions(String name, long... startsAndEnds) throws IOException {
        YamlConfiguration data = new YamlConfiguration();
        for (int i = 0; i < startsAndEnds.length; i += 2) {
            data.set("Sessions.s" + i + ".Start", startsAndEnds[i]);
            data.set("Sessions.s" + i + ".End", startsAndEnds[i + 1]);
        }
        // The data folder may not exist yet, and YamlConfiguration.save does not create it.
        new File(_folder, "plugins/TimePlayed/data").mkdirs();
        data.save(new File(_folder, "plugins/TimePlayed/data/" + id(name) + ".yml"));
    }

    static long daysAgo(double days) {
        // Fractional days are allowed: daysAgo(0.5) is twelve hours before now.
        return System.currentTimeMillis() - (long) (days * 24 * HOUR);
    }

    static long at(String localDateTime) {
        // The system zone is the one Format uses, so the stats view shows the same day and hour as
        // the text given here.
        return LocalDateTime.parse(localDateTime).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * Within the 14 days: Dave 3 h, Carol 2 h (and 20 h before). Erin last played 30 days ago and
     * Frank only 30 minutes, so neither is active.
     */
    void writeActivePlayers() throws IOException {
        // Carol's 20 hours lie outside the window and her 2 hours inside it. She therefore ranks
        // below Dave's 3 hours among active players, though her total of 22 hours is higher.
        writeSessions("Carol", daysAgo(20), daysAgo(20) + 20 * HOUR, daysAgo(2), daysAgo(2) + 2 * HOUR);
        writeSessions("Dave", daysAgo(3), daysAgo(3) + 3 * HOUR);
        writeSessions("Erin", daysAgo(30), daysAgo(30) + 5 * HOUR);
        writeSessions("Frank", daysAgo(1), daysAgo(1) + HOUR / 2);
    }

    @Test
    void joinAndQuitWriteOneSessionThatCountsOnce() throws InterruptedException {
        run("join Alice");
        // A few milliseconds between join and quit keep the session length above zero, which the
        // assertion on length needs.
        Thread.sleep(5);
        run("quit Alice", "tick 20");
        ConfigurationSection sessions = sessions("Alice");
        assertEquals(1, sessions.getKeys(false).size());
        String id = sessions.getKeys(false).iterator().next();
        long length = sessions.getLong(id + ".End") - sessions.getLong(id + ".Start");
        assertTrue(sessions.getLong(id + ".Start") > 0 && length > 0);
        // The API total equals the one stored session, End minus Start.
        assertEquals(length, timeData("Alice").getTotalPlaytime());

        // Stopping saves again on disable, and the closed session must still be on file only once.
        run("stop");
        assertEquals(1, sessions("Alice").getKeys(false).size());
    }

    @Test
    void aPlayerWhoStopsMovingIsAfkUntilTheyMove() {
        // There is no AFK message within 6000 ticks of a move, but there is one by 12000.
        assertFalse(run("join Alice", "move Alice", "tick 6000").contains("AFK"));
        assertTrue(run("tick 6000").contains("Alice is now AFK."));
        assertTrue(TimePlayed.getAPI().isAFK(Bukkit.getOfflinePlayer("Alice")));
        // Going AFK gives the active session an end and saves it, so the file holds that one
        // session.
        assertTrue(timeData("Alice").getActiveSession().hasEnd());
        assertEquals(1, sessions("Alice").getKeys(false).size());

        // A move reopens the session: after the tick the active session has no end again.
        assertTrue(run("move Alice").contains("Alice is no longer AFK."));
        run("tick 20");
        assertFalse(timeData("Alice").getActiveSession().hasEnd());
    }

    @Test
    void stopWritesTheOpenSessionAndReloadResumesIt() throws IOException {
        run("join Alice");
        TimeData before = timeData("Alice");
        long start = before.getActiveSession().getStart();
        before.getSessions();

        run("reload");
        // Writing the open session keeps it out of the past sessions.
        assertEquals(0, before.getSessions().size());
        // The TimeData from the reloaded plug-in keeps the old start, so the session resumed
        // rather than starting afresh.
        assertEquals(start, timeData("Alice").getActiveSession().getStart());
        // Once resumed, the file lists no session for Alice.
        assertEquals(0, sessions("Alice").getKeys(false).size());

        run("stop");
        YamlConfiguration data = YamlConfiguration.loadConfiguration(new File(_folder, "plugins/TimePlayed/data/" + id("Alice") + ".yml"));
        // On stop the open session is written under the key that Latest names, with End 0 as it
        // has not ended.
        String latest = data.getString("Latest");
        assertEquals(start, data.getLong("Sessions." + latest + ".Start"));
        assertEquals(0, data.getLong("Sessions." + latest + ".End"));

        // After a restart that first session is not on record, and Alice's stats and All Players still open.
        _server = new StandInServer(_folder, new PrintStream(_out, true));
        // The old server was disabled by stop above; this one reads the same folder and is
        // disabled after the test.
        _server.enable();
        // Bob opens Alice's stats and All Players over a file that still holds a session with End
        // 0, and run fails the test if either throws.
        run("join Bob", "op Bob", "/timeplayed all Bob", "tick 20", "as Bob /timeplayed Alice");
        // The view prints the title first, here Alice's name as the stats view's title.
        assertTrue(run("view Bob").startsWith("Alice"));
    }

    @Test
    void enablingWritesTheConfigAndTheCommandListsItsSubcommandsToThoseWithPermission() {
        // onEnable calls saveDefaultConfig, which writes the file on the first start.
        assertTrue(new File(_folder, "plugins/TimePlayed/config.yml").exists());
        String out = run("/timeplayed");
        for (String line : List.of("Online View online players", "Active View active players", "All View all players", "[Player] View player stats"))
            assertTrue(out.contains("/TimePlayed " + line), out);
        // Without any of the four permission nodes Bob gets only the usage line, not the list.
        assertEquals("[Bob] /timeplayed [online|active|all|<player>]", run("join Bob", "as Bob /timeplayed").trim());
        // Made an operator, Bob holds the nodes and gets the list.
        assertTrue(run("op Bob", "as Bob /timeplayed").contains("[Bob] /TimePlayed Online"));
    }

    @Test
    void onlineListsEachOnlinePlayer() {
        run("join Alice", "join Bob", "op Alice", "as Alice /timeplayed online", "tick 20");
        String view = run("view Alice");
        assertTrue(view.startsWith("Online Players"), view);
        // A session that has just begun shows 00:00:00 and counts as one session; slots are
        // numbered from 0.
        assertTrue(view.contains("0: Alice | Current Session: 00:00:00 | Total Sessions: 1"), view);
        assertTrue(view.contains("1: Bob | Current Session"), view);

        // A player name after the subcommand opens the view for that player rather than for the
        // sender.
        assertTrue(run("/timeplayed online Bob").contains("Opened view for Bob"));
        assertTrue(run("view Bob").startsWith("Online Players"));
        assertTrue(run("/timeplayed o").contains("/TimePlayed Online [Player]"));
    }

    /**
     * Counts close events, to show that a view growing past its size is refilled without being
     * closed and reopened.
     */
    public static class Closes implements Listener {
        int _count;

        @EventHandler
        public void onClose(InventoryCloseEvent event) {
            _count++;
        }
    }

    @Test
    void theViewsGrowWhileOpenAndStayOpenOnceFull() throws IOException {
        run("join Alice", "join Bob", "join Carol", "/timeplayed online Alice", "/timeplayed active Bob", "/timeplayed all Carol");
        // 55 active players join, so each view outgrows its 9 slots while open, and then 54.
        for (int i = 0; i < 55; i++) {
            // Two hours two days ago make each of these players active, so the active view fills
            // as well as the others.
            writeSessions("P" + i, daysAgo(2), daysAgo(2) + 2 * HOUR);
            run("join P" + i);
        }
        run("tick 20");
        Closes closes = new Closes();
        // Registered only once the views are open, so it counts only the closes in the next 40
        // ticks.
        Bukkit.getPluginManager().registerEvents(closes, null);
        run("tick 40");
        // No view was closed while it grew past 9 slots and then past 54.
        assertEquals(0, closes._count);
        for (String name : List.of("Alice", "Bob", "Carol"))
            assertTrue(run("view " + name).contains("\n53: "), name);
    }

    @Test
    void activeListsActivePlayersByPlaytimeWithinTheTimeframe() throws IOException {
        writeActivePlayers();
        run("join Alice", "/timeplayed active Alice", "tick 20");
        String view = run("view Alice");
        assertTrue(view.startsWith("Active Players"), view);
        // Dave's 3 hours in the window put him first, ahead of Carol's 2.
        assertTrue(view.contains("0: Dave | Total Playtime: 03:00:00"), view);
        // The totals and average cover all of Carol's sessions, 22 hours over 2 sessions giving 11
        // hours, though her rank came from the window alone.
        assertTrue(view.contains("1: Carol | Total Playtime: 22:00:00 | Average Playtime: 11:00:00 | Total Sessions: 2"), view);
        // Erin and Frank make no third entry.
        assertFalse(view.contains("2: "), view);

        assertTrue(run("/timeplayed active").contains("/TimePlayed Active [Player]"));
    }

    @Test
    void allListsEveryPlayerOnRecord() throws IOException {
        writeActivePlayers();
        String out = run("join Alice", "/timeplayed all Alice", "tick 20");
        assertTrue(out.contains("Opened view for Alice"), out);
        String view = run("view Alice");
        assertTrue(view.startsWith("All Players"), view);
        // All Players also lists Erin and Frank, who are not active, and Alice, whose only session
        // is the open one.
        for (String name : List.of("Alice", "Carol", "Dave", "Erin", "Frank"))
            assertTrue(view.contains(": " + name + " | Total Playtime"), view);
        // One 5-hour session gives the same total and average.
        assertTrue(view.contains(": Erin | Total Playtime: 05:00:00 | Average Playtime: 05:00:00 | Total Sessions: 1"), view);

        assertTrue(run("/timeplayed all").contains("/TimePlayed All [Player]"));
    }

    @Test
    void aPlayersStatsOpenByYearMonthAndDay() throws IOException {
        // In 2024 there are 2 hours on March 5, 1 hour on March 20 and 1 hour on March 31; 2025
        // has half an hour in January.
        writeSessions("Carol", at("2024-03-05T10:00"), at("2024-03-05T12:00"), at("2024-03-20T08:00"), at("2024-03-20T09:00"),
                at("2024-03-31T20:00"), at("2024-03-31T21:00"),
                at("2025-01-10T10:00"), at("2025-01-10T10:30"));
        run("join Alice", "op Alice", "as Alice /timeplayed Carol");
        String years = run("view Alice");
        // The monthly average of 04:00:00 is 4 hours over the one month played, not over twelve.
        assertTrue(years.contains("0: 2024 | Playtime: 04:00:00 | Sessions: 3 | Monthly Average: 04:00:00 | March: 04:00:00"), years);
        assertTrue(years.contains("1: 2025 | Playtime: 00:30:00 | Sessions: 1"), years);

        // Slot 0 holds the 2024 head, and clicking it opens that year by month.
        run("click Alice 0");
        String months = run("view Alice");
        assertTrue(months.startsWith("Carol 2024"), months);
        // The daily average is 4 hours over the 3 days played: 240 / 3 = 80 minutes, or 01:20:00,
        // not a share of March's 31 days.
        assertTrue(months.contains("0: 2024 March | Playtime: 04:00:00 | Sessions: 3 | Daily Average: 01:20:00"), months);
        assertTrue(months.contains("Day 5: 02:00:00") && months.contains("Day 20: 01:00:00") && months.contains("Day 31: 01:00:00"), months);

        // Clicking the March head then opens its days.
        run("click Alice 0");
        String days = run("view Alice");
        assertTrue(days.startsWith("Carol 2024 March"), days);
        // Each day also lists its sessions by start time and length, here 10:00 and 02:00:00.
        assertTrue(days.contains("0: 2024 March Day 5 | Playtime: 02:00:00 | Sessions: 1 | Daily Average: 02:00:00 | 10:00 02:00:00"), days);
        assertTrue(days.contains("1: 2024 March Day 20 | Playtime: 01:00:00"), days);
        assertTrue(days.contains("2: 2024 March Day 31 | Playtime: 01:00:00 | Sessions: 1"), days);
    }

    @Test
    void clicksAreCancelledInTheViewsOnly() {
        run("join Alice", "op Alice", "tick 20");
        for (String view : List.of("online", "active", "all", "Alice"))
            assertEquals("click cancelled", run("as Alice /timeplayed " + view, "click Alice 0").trim(), view);

        // A chest opened directly is not one of the views, so its clicks are not cancelled.
        _server.player("Alice").openInventory(Bukkit.createInventory(null, 9, "Chest"));
        assertEquals("click not cancelled", run("click Alice 0").trim());
        // After the close, a click is not cancelled either.
        assertEquals("click not cancelled", run("close Alice", "click Alice 0").trim());
    }

    @Test
    void theApiAnswersFromTheRecords() throws IOException {
        writeActivePlayers();
        // 12000 ticks without a move leave Alice AFK for the isAFK check below.
        run("join Alice", "tick 12000");
        TimePlayedAPI api = TimePlayed.getAPI();
        ITimeData carol = api.getTimeData(id("Carol"));
        assertEquals(22 * HOUR, carol.getTotalPlaytime());
        // Only the part of a session inside the window counts, also when the session spans it.
        long start = carol.getSessions().get(1).getStart();
        // The window starts one hour into that session and runs to now, so only its second hour
        // counts: HOUR.
        assertEquals(HOUR, carol.getTimePlayedWithin(start + HOUR, System.currentTimeMillis()));
        // The window runs from half an hour to one hour in, wholly inside the session, giving HOUR
        // / 2.
        assertEquals(HOUR / 2, carol.getTimePlayedWithin(start + HOUR / 2, start + HOUR));
        // getActive(true) gives Dave before Carol, highest playtime within the window first.
        assertEquals(List.of(id("Dave"), id("Carol")), api.getActive(true).stream().map(ITimeData::getOwner).toList());
        // Five players are on record: Alice and the four written by writeActivePlayers.
        assertEquals(5, api.getAll().size());
        assertTrue(api.isAFK(Bukkit.getOfflinePlayer("Alice")));
        assertFalse(api.isAFK(Bukkit.getOfflinePlayer("Carol")));
    }
}
