/*
 * The constructor creates the GameCanvas and shows it; startApp, pauseApp and destroyApp do
 * nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class game extends MIDlet{
	private GameCanvas canvas;
	public game(){
	canvas=new GameCanvas(this);
	Display.getDisplay(this).setCurrent(canvas);
	}
	public void startApp(){
		
	}
	public void pauseApp(){
		
	}
	public void destroyApp(boolean unconditional){
		
	}
	
}
