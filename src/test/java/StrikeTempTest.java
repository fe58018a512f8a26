/*
 * Boots the StrikeTemp MIDlet in MicroEmulator's headless host and drives its form as a user
 * would, by filling items and firing its soft-key commands. Before each test, start launches the
 * MIDlet, takes its display access and waits for the form. The helpers chain: strikeTemp fills the
 * form, press dispatches a command, and alert waits for the resulting Alert and returns its text.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs StrikeTemp in MicroEmulator's headless host and presses the form's own soft keys. */
public class StrikeTempTest {
    MIDlet midlet;
    DisplayAccess display;
    Form form;

    @Before
    public void start() throws Exception {
        // Set before Headless.main so AWT starts without a screen.
        System.setProperty("java.awt.headless", "true");
        // The flags ask for an in-memory record store and the system class loader, so StrikeTemp
        // is loaded from the test classpath.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "StrikeTemp"});
        midlet = MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        form = (Form) shown(Form.class);
    }

    /** Display.setCurrent is asynchronous: waits for a screen of the given type. */
    Displayable shown(Class<?> type) throws InterruptedException {
        // Polls at most 100 times at 50 ms, about five seconds, before the assertion below fails.
        for (int i = 0; i < 100 && !type.isInstance(display.getCurrent()); i++) Thread.sleep(50);
        assertTrue(type.isInstance(display.getCurrent()));
        return display.getCurrent();
    }

    void press(String label) throws Exception {
        // Displayable has no public way to list its commands, so the declared getCommands method
        // is reached by reflection and made accessible.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        // Every command with a matching label is dispatched; an unknown label silently does
        // nothing.
        for (Object command : (Iterable<?>) commands.invoke(form))
            if (((Command) command).getLabel().equals(label)) display.commandAction((Command) command, form);
    }

    String alert() throws InterruptedException {
        return ((Alert) shown(Alert.class)).getString();
    }

    /**
     * Item 1 is the unit choice and items 2 to 5 the four inputs in order; passing fewer strings
     * leaves the remaining fields as they were.
     */
    String strikeTemp(int measureType, String... fields) throws Exception {
        ((ChoiceGroup) form.get(1)).setSelectedIndex(measureType, true);
        for (int i = 0; i < fields.length; i++) ((TextField) form.get(2 + i)).setString(fields[i]);
        press("OK");
        return alert();
    }

    @Test
    public void startShowsTheForm() {
        assertEquals("StrikeTemp", form.getTitle());
        ChoiceGroup measureType = (ChoiceGroup) form.get(1);
        assertEquals("Metric", measureType.getString(0));
        assertEquals("Imperial", measureType.getString(1));
        assertEquals(0, measureType.getSelectedIndex());
        String[] labels = {"Grain Temp", "Grain Weight", "Target Temp", "Water Volume"};
        for (int i = 0; i < labels.length; i++) assertTrue(form.get(2 + i).getLabel().contains(labels[i]));
        // Item 6 holds the result, which reads "0" before any calculation.
        assertEquals("0", ((StringItem) form.get(6)).getText());
    }

    @Test
    public void okMetricShowsStrikeTempRoundedOnFormAndAlert() throws Exception {
        assertEquals("Strike Water Temp 73.42", strikeTemp(0, "20", "4", "67", "12"));
        assertEquals("73.42", ((StringItem) form.get(6)).getText());
    }

    @Test
    public void okImperialUsesItsOwnRatioAndRoundsUp() throws Exception {
        // (152 * (13 + 10 / 5) - 10 / 5 * 70) / 13 = 164.615...
        assertEquals("Strike Water Temp 164.62", strikeTemp(1, "70", "10", "152", "13"));
    }

    @Test
    public void okWithAnEmptyFieldAsksForEveryValue() throws Exception {
        // An empty last field gives the validation alert and leaves the result item at "0".
        assertEquals("You must enter a value greater than 0 for all fields", strikeTemp(0, "20", "4", "67", ""));
        assertEquals("0", ((StringItem) form.get(6)).getText());
    }

    @Test
    public void helpExplainsTheUnits() throws Exception {
        press("HELP");
        String help = alert();
        assertTrue(help.contains("Celcius/Liters/Kilograms") && help.contains("Fahrenheit/Quarts/Pounds"));
    }

    @Test
    public void exitDestroysTheMidletAndTellsTheHost() throws Exception {
        press("Exit");
        // After Exit, the host no longer holds a context for the MIDlet, so the lookup returns
        // null.
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
