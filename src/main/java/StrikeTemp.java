/*
 * Builds a single form that computes the strike water temperature for mashing grain, plus Exit, OK
 * and HELP commands. The constructor creates the fields, a Metric/Imperial choice and the result
 * item, and registers the MIDlet as the form's command listener. startApp shows the form, and
 * commandAction routes each command by its label to exit, help or processForm. processForm parses
 * the four inputs, picks a grain factor from the unit choice, writes the rounded result into the
 * form and repeats it in an alert.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class StrikeTemp extends MIDlet
implements CommandListener
{
    private Form mMainForm;
    private TextField grainTempFld;
    private TextField grainWeightFld;
    private TextField targetTempFld;
    private StringItem strikeTempFld;
    private TextField litersWaterFld;
    private ChoiceGroup measureType;
    /**
     * The displayHelp and processForm alerts are shown through this shared Display.
     */
    Display  display = Display.getDisplay(this);

    public StrikeTemp()
    {
        grainTempFld = new TextField("  Grain Temp: ", "", 50, TextField.DECIMAL);
        grainWeightFld = new TextField(" Grain Weight: ", "", 50, TextField.DECIMAL);
        targetTempFld = new TextField(" Target Temp: ", "", 50, TextField.DECIMAL);
        litersWaterFld = new TextField("Water Volume: ","",50,TextField.DECIMAL);

        // Starts at "0" and is overwritten only after a successful calculation, so a rejected
        // input leaves the previous result in place.
        strikeTempFld = new StringItem(" Strike Temp ", "0");

        measureType = new ChoiceGroup("Measurement Type",Choice.EXCLUSIVE);
        measureType.append("Metric",null);
        measureType.append("Imperial",null);
        // Index 0 is Metric and index 1 is Imperial; processForm chooses the grain factor from
        // this index.
        measureType.setSelectedIndex(0,true);

        mMainForm = new Form("StrikeTemp");
        mMainForm.append(new StringItem(null, "Strike Temp"));

        mMainForm.append(measureType);
        mMainForm.append(grainTempFld);
        mMainForm.append(grainWeightFld);
        mMainForm.append(targetTempFld);
        mMainForm.append(litersWaterFld);
        mMainForm.append(strikeTempFld);

        mMainForm.addCommand(new Command("Exit", Command.EXIT, 0));
        mMainForm.addCommand(new Command("OK", Command.OK, 0));
        mMainForm.addCommand(new Command("HELP",Command.HELP, 0))    ;

        // commandAction matches these commands by their label text, so a renamed label must also
        // change there.
        mMainForm.setCommandListener(this);
    }

    public void startApp()
    {
        Display.getDisplay(this).setCurrent(mMainForm);
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }

    public void commandAction(Command command, Displayable displayable)
    {
        String label = command.getLabel();
        // Any label that matches none of the three branches is ignored.
        if (label.equals("Exit"))
        {
            destroyApp(true);
            notifyDestroyed();
        } else if(label.equals("HELP"))
        {
            displayHelp(); 
        }
        else if(label.equals("OK"))
        {
            processForm();
        }
    }

    public void displayHelp()
    {
        Alert ah = new Alert("Strike Temp");
        // With no timeout the user must dismiss the alert, and setCurrent(Alert) then returns the
        // display to the form.
        ah.setTimeout(Alert.FOREVER);
        ah.setString("Strike Water Help \n"+
                     "for Metric imput as \n"+
                     "Celcius/Liters/Kilograms \n"+
                     "for Imperial input as \n"+
                     "Fahrenheit/Quarts/Pounds");
        display.setCurrent(ah);
    }

    public void processForm()
    {
       // Checks that every field holds a number and that the water volume, which the formula divides
       // by, is not 0; the values are not otherwise range checked here.
       try {
       if (grainTempFld.size() == 0 || grainWeightFld.size() == 0 || targetTempFld.size() == 0 || litersWaterFld.size() == 0
           || Double.parseDouble(litersWaterFld.getString()) == 0)
       {
         Alert ah = new Alert("Strike Temp");
         ah.setTimeout(Alert.FOREVER);
         ah.setString("You must enter a value greater than 0 for all fields");
         display.setCurrent(ah);
        } else {

        double     grainTemp   = Double.parseDouble(grainTempFld.getString());
        double     grainWeight = Double.parseDouble(grainWeightFld.getString());
        double     targetTemp  = Double.parseDouble(targetTempFld.getString());
        double     litersWater = Double.parseDouble(litersWaterFld.getString());
  
        // Only index 1 selects the imperial factor; any other index uses the metric one.
        int mtype = measureType.getSelectedIndex();
        double     waterRatio;

        if (mtype == 1)
           waterRatio = 1/5.0;
        else
           waterRatio = 41/100.0;
        // This equals targetTemp + waterRatio*grainWeight*(targetTemp-grainTemp)/litersWater. For
        // example, metric 5 kg at 20 degrees, 66 target and 15 liters gives 66 + 2.05*46/15 =
        // 72.2867.
        double strikeTemp = ((targetTemp*(litersWater+waterRatio*grainWeight))-(waterRatio*grainWeight*grainTemp))/litersWater;
        // Adding 0.005 before truncating gives rounding for positive results: 72.2867 becomes
        // 7229.17, then 7229, then 72.29.
        strikeTemp = (int)((strikeTemp + 0.005) * 100) / 100.0; // round 2 decimals

        strikeTempFld.setText(Double.toString(strikeTemp));

        Alert ah = new Alert("Strike Temp");
        ah.setTimeout(Alert.FOREVER);
        ah.setString("Strike Water Temp "+Double.toString(strikeTemp));
        display.setCurrent(ah);
     }
       } catch (NumberFormatException e) {
         Alert ah = new Alert("Strike Temp");
         ah.setTimeout(Alert.FOREVER);
         ah.setString("You must enter a value greater than 0 for all fields");
         display.setCurrent(ah);
       }
    }
}
