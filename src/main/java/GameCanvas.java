/*
 * Runs a full-screen canvas whose background thread repaints every 100 ms while running is true,
 * with paint and key handling both switching on screenState. The splash and both exit screens are
 * drawn and keyed by the shared LogoScreen. startStage moves to state 2, and every state without
 * its own case draws the stage text. quit ends the loop and the MIDlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {
	game midlet;

	LogoScreen logoScreen;

	// 画面状态：0 启动画面，1 关卡开始，2 关卡运行，3 退出对话框，4 退出确认
	int screenState;

	int stage, soundState;

	boolean running;

	public GameCanvas(game midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		logoScreen = new LogoScreen(this);
		logoScreen.loadLogo();
		running = true;
		new Thread(this).start();
	}

	public void run() {
		while (running) {
			repaint();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		// Reached only after quit has cleared running, so this second call returns at the null
		// check.
		quit();
	}

	protected void paint(Graphics g) {
		switch (screenState) {
		case 0:
			logoScreen.paintSplash(g);
			break;
		case 3:
			logoScreen.paintExitDialog(g);
			break;
		case 4:
			logoScreen.paintConfirm(g);
			break;
		// States 1 and 2 and any other value draw the stage screen.
		default:
			paintStage(g);
			break;
		}
	}

	protected void keyPressed(int keyCode) {
		switch (screenState) {
		case 0:
			logoScreen.handleKey(keyCode);
			break;
		case 2:// 右软键打开退出对话框，左软键打开退出确认
			if (keyCode == -7 || keyCode == -6) {
				logoScreen.loadExitDialog();
				screenState = keyCode == -7 ? 3 : 4;
			}
			break;
		case 3:
			logoScreen.handleDialogKey(keyCode);
			break;
		case 4:
			logoScreen.handleExitKey(keyCode);
			break;
		}
	}

	/**
	 * 开始关卡
	 */
	public void startStage(int stage, int soundState) {
		this.stage = stage;
		this.soundState = soundState;
		screenState = 2;
	}

	// 关卡画面：黑色清屏后写出当前关卡
	void paintStage(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xFFFFFF);
		// stage is zero-based, so stage 0 is shown as stage 1, centred horizontally with its top
		// 10 pixels above mid-height.
		g.drawString("第" + (stage + 1) + "关", getWidth() / 2, getHeight() / 2 - 10,
				Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * 停止音乐并结束MIDlet，只做一次
	 */
	public synchronized void quit() {
		// midlet acts as the done flag and is cleared last, so a repeat call from the loop or a
		// test teardown does nothing, and synchronized stops two callers from both passing the
		// check.
		if (midlet == null)
			return;
		running = false;
		logoScreen.stopMusic();
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
		midlet = null;
	}
}
