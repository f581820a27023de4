/*
 * Shows a gauge with a Stop command until the user stops it. run makes this form current, loops
 * until commandAction sets cancelled, and then restores the screen given to the constructor. run
 * must therefore execute on a thread other than the one that delivers commands.
 */
package main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public class ProgressForm extends Form implements CommandListener, Runnable {

    Displayable previousScreen;

    public ProgressForm(Displayable d) {
        super("Прогресс");
        previousScreen = d;
        try {
            buildUi();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * volatile so that the loop in run sees the change made on the command thread.
     */
    public volatile boolean cancelled = false;
    public Gauge gauge = new Gauge("", true, 10, 0);

    public void run() {
        MainApp.display.setCurrent(this);
        while (!cancelled) {
        }
        MainApp.display.setCurrent(previousScreen);
    }

    private void buildUi() throws Exception {
        this.setCommandListener(this);


        this.addCommand(new Command("Стоп", Command.STOP, 1));
        this.append(gauge);
        gauge.setMaxValue(10);
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.STOP) {
            cancelled = true;
        }
    }
}
