/*
 * Runs the game's opening sequence on a fixed 240x320 screen. A logo and two title images stay up
 * until a soft key is pressed. handleKey records the sound choice, loads the animation images and
 * sets frame to 40. paintSplash then advances frame once per paint, and at 95 it frees those
 * images and calls canvas.startStage. The MIDI player is created on the key press but is started
 * only when the animation reaches frame 55. Separate exit screens load four button images and turn
 * soft keys into canvas state changes, running=false or canvas.quit().
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class LogoScreen {
	GameCanvas canvas;

	Image logo;

	/**
	 * Slot indexes into spinnerFrames; they start at 0, 1 and 2 and all advance by one modulo the
	 * length, so the three slots always show different frames.
	 */
	int leftFrame = 0; // 三个帧索引
	int middleFrame = 1;
	int rightFrame = 2;

	int width = 240;
	int height = 320;

	/**
	 * Screen centre, 120 and 160 for the fixed size; every centred image is placed relative to it.
	 */
	int centerX = this.width / 2;
	int centerY = this.height / 2;

	Image background;

	Image[] labels; // 数组：存储标签图片
	Image[] spinnerFrames; // 数组：存储旋转帧图片
	Image[] titleChars;

	/**
	 * Below 40 the logo screen is shown and frame stays put; handleKey sets it to 40, after which
	 * paintSplash increments it on each paint.
	 */
	public int frame = 0;

	/**
	 * dialogState picks the page for paintExitDialog and handleDialogKey; exitState does the same
	 * for paintConfirm and handleExitKey.
	 */
	int dialogState,exitState; // 对话框页面状态

	Image exitLabel; // 退出画面图片

	Image[] exitButtons;
	int loadState,pending;

	Player player;//音频播放对象


	static final int PAGE_CONFIRM = 0;
	static final int PAGE_EXIT = 1;

	/**
	 * Cleared once the animation starts, so later key presses cannot reload images or recreate the
	 * player mid-animation.
	 */
	boolean active;//输入标志，为 true 表示启动界面可交互
	
	public LogoScreen(GameCanvas canvas) {

		this.canvas = canvas;
		active=true;
		titleChars = new Image[2];
		player=null;
		pending = 0;
	}

	void handleKey(int keyCode) {
		if(active){		
		// -6 chooses sound on (soundState 3) and creates the player; -7 stores Player.CLOSED,
		// which controlMusic treats as stop.
		if (keyCode == -6) {		
			canvas.soundState=3;
			System.out.println("kyeCode1111111111111==============="+keyCode);
			createPlayer();// 音乐加载			
			// Title images are dropped only on the sound-on path.
			releaseTitle();
			loadGameImages();			
			frame=40;

		} else if (keyCode == -7) {
			System.out.println("kyeCode22222222222222==============="+keyCode);
			canvas.soundState = Player.CLOSED;//音乐关			
			loadGameImages();						
			frame=40;
		}
		}
	}
	/**
	 * 绘制启动画面
	 * @param g 图形上下文对象，用于绘图
	 */
	public void paintSplash(Graphics g) {
		//frame 小于 40 时仍显示 logo 画面
	if (frame<40) {
			paintBackground(g); // 先绘制背景
			paintTitle(g); // 再绘制标题
		} else {//按键后播放载入动画
			active=false;
			// Incremented before the range checks, so the first animated paint sees 41: labels for
			// 41-54, spinner for 55-74, second labels for 75-94, and the hand-off at 95.
			frame++;
			// 绘制背景
			g.drawImage(background, centerX, centerY, Graphics.HCENTER
					| Graphics.VCENTER);

			if (frame < 55) {
				g.drawImage(labels[0], centerX - labels[0].getWidth()-2,
						centerY + 12, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(labels[1], centerX+2, centerY + 12,
						Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(labels[2], centerX + labels[2].getWidth()+6,
						centerY + 12, Graphics.HCENTER | Graphics.VCENTER);
			} else if (frame < 75) {
				if (frame == 55) {
					// Starts the music once, on the first spinner frame, using the choice stored
					// by handleKey.
					controlMusic(canvas.soundState);
				}				
				g.drawImage(spinnerFrames[leftFrame], centerX - spinnerFrames[0].getWidth()-2,
						centerY + 12, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(spinnerFrames[middleFrame], centerX+2, centerY + 12,
						Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(spinnerFrames[rightFrame], centerX + spinnerFrames[0].getWidth()+6,
						centerY+12, Graphics.HCENTER | Graphics.VCENTER);

				// 更新索引，实现循环
				leftFrame = (leftFrame + 1) % spinnerFrames.length;
				if (leftFrame == 0) {
					leftFrame = 0;
				}
				middleFrame = (middleFrame + 1) % spinnerFrames.length;
				if (middleFrame == 0) {
					middleFrame = 0;
				}
				rightFrame = (rightFrame + 1) % spinnerFrames.length;
				if (rightFrame == 0) {
					rightFrame = 0;
				}				
			} else if (frame < 95) {

				g.drawImage(labels[3], centerX - labels[3].getWidth()-20,
						centerY + 12, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(labels[0], centerX+2, centerY + 12,
						Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(labels[4], centerX + labels[4].getWidth()+7,
						centerY + 12, Graphics.HCENTER | Graphics.VCENTER);
			} else {//动画结束，释放图片并切换状态
				
				// Images are freed and a collection is requested before the stage starts, so the
				// stage loads into the freed memory.
				releaseGameImages();// 立即释放内存
				System.gc();
				canvas.screenState = 1;
				canvas.stage=0;
				canvas.startStage(canvas.stage , canvas.soundState);			
			}		

		}	
	}
	/**
	 * 绘制标题
	 * @param g Graphics 绘图对象
	 */
		public void paintTitle(Graphics g) {
			
		//绘制标题图片，位于屏幕水平中心 
		g.drawImage(titleChars[0], centerX-titleChars[0].getWidth()/2, height-55,
				Graphics.TOP | Graphics.LEFT);

		// Sits 45 pixels above the first image (top at 220 versus 265); with a TOP|LEFT anchor,
		// subtracting half the width centres it.
		g.drawImage(titleChars[1], centerX-titleChars[1].getWidth()/2, height-100,
				Graphics.TOP | Graphics.LEFT);

		}
		   /**
		    * 加载logo图片和标题图片
		    */
		public void loadLogo()  {
			//加载logo图片和标题图片（两个）
	     try {
		      logo = Image.createImage("/logo/title.png");
			for(int i=0;i<2;i++){				
			titleChars[i] = loadImage("s" + i);
			}			
			} catch (Exception e) {}
			 // Reset so that paintSplash shows the logo screen from the start; a failure on
			 // title.png skips the title loads.
			 frame = 0;
		}
		public void releaseTitle() {
			titleChars = null;
		}
		/**
		 * 加载图片资源
		 * @param name 图片文件名
		 * @return 返回加载的图片对象，如果加载失败返回null
		 */
		public Image loadImage(String name) {
		
			try {	

				// A missing file is logged and returns null, which callers store unchanged.
				return Image.createImage("/logo/" + name + ".png");
			  
			} catch (Exception e) {
				System.out.println("load_Image:" + name + " don't exist!");
				return null;
			}
			

		}
			            
	public void paintExitDialog(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);

		// Buttons sit in the bottom corners over the soft keys: 00 left and 01 right on the
		// confirm page, 03 left and 02 right on the exit page.
		switch (dialogState) {

		case PAGE_CONFIRM:
			g.setColor(0xFFFFFF);
			g.drawString("确认退出", width / 2, height / 2 - 10, Graphics.TOP
					| Graphics.HCENTER);
			// 绘制按钮
		 g.drawImage(exitButtons[0], 0, height, Graphics.BOTTOM
					| Graphics.LEFT);
			g.drawImage(exitButtons[1], width, height, Graphics.BOTTOM
					| Graphics.RIGHT);
			break;
		case PAGE_EXIT:
			g.drawImage(exitLabel, width / 2, height / 2, Graphics.HCENTER
					| Graphics.VCENTER);
			// 绘制按钮
			g.drawImage(exitButtons[3], 0, height, Graphics.BOTTOM
					| Graphics.LEFT);
			g.drawImage(exitButtons[2], width, height, Graphics.BOTTOM
					| Graphics.RIGHT);

			break;
		}
	}

	public void handleDialogKey(int keyCode) {
		// Confirm page: -6 sets canvas.screenState to 2 and -7 moves to the exit page. Exit page:
		// -6 clears canvas.running and -7 calls canvas.quit().
		switch (keyCode) {
		case -6:
			switch (dialogState) {
			case PAGE_CONFIRM:
				canvas.screenState = 2;
				break;
			case PAGE_EXIT:
				canvas.running = false;
				break;
			}
			break;
		case -7:
			switch (dialogState) {
			case PAGE_CONFIRM:
				dialogState = PAGE_EXIT;
				break;
			case PAGE_EXIT:
				canvas.quit();
				break;
			}
			break;
		}
	}

	public void loadExitDialog() {

		// Button files are named 00-03, apart from the animation files 0-7 in the same folder.
		exitLabel = loadImage("exit");
		exitButtons = new Image[4];
		for (int i = 0; i < 4; i++) {
			exitButtons[i] = loadImage("0" + i);
		}
	}

	public void releaseExitDialog() {
		exitLabel = null;
		exitButtons = null;
	}

	/**
	 * 加载游戏图片
	 */
	public void loadGameImages() {
		try {
			

			// 加载背景
			background = loadImage("bg");

			// 加载标签
			labels = new Image[5];
			// Labels load files 0-4 and spinner frames 5-7; loadImage already catches load errors
			// itself.
			for (int i = 0; i < labels.length; i++) {
				labels[i] = loadImage("" + i);
			}

			// 加载旋转帧
			spinnerFrames = new Image[3];
			for (int i = 0; i < spinnerFrames.length; i++) {
				spinnerFrames[i] = loadImage("" + (5 + i));
			}			
		} catch (Exception e) {	}

		loadState = 0;
	}

	/**
	 * 释放游戏图片
	 */
	public void releaseGameImages() {
		background = null;
		labels = null;
		spinnerFrames = null;
	}
	
	public void paintBackground(Graphics g) {

		// 黑色清屏后绘制logo
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		// An anchor of 0 is treated as TOP|LEFT, so the logo's corner lands at (30, 40).
		g.drawImage(logo, width/8, height/8, 0);	
		

	}

	/**
	 * soundState 3 plays the music; any other value stops and releases the player.
	 */
	public synchronized void controlMusic(int soundState) {
		// 根据游戏声音状态选择相应的音乐播放或停止
		if (soundState == 3) {// 开始播放背景音乐
			try {
				
				if (player != null) {
					// The player must be realized and prefetched before start; the level of 75 is
					// on the 0-100 scale, and a loop count of 1 plays the tune once.
					player.realize();// 实现播放器
					player.prefetch();// 预加载

					VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
					vc.setLevel(75);
					player.setLoopCount(1);// 设置循环次数
					player.start();// 启动
				}
			} catch (MediaException e) {

			}

		} else
			stopMusic();
	}

	public void stopMusic() // 停止音乐
	{
		try {
			if (player != null) {
				// Closing and nulling the player means a later sound-on press makes createPlayer
				// build a new one.
				player.stop();
				player.close();
				player = null;
			}
		} catch (Exception e) {// 异常
			e.printStackTrace();// 处理异常
		}
	}

	/**
	 * 手机声音加载和音乐播放器创建
	 */
	private void createPlayer() {
		try {
			// An existing player is reused rather than opening the MIDI resource again.
			if (player == null) 
			{
		// 创建播放器
		player = Manager.createPlayer(
				             getClass().getResourceAsStream("/g.mid"), 
				            "audio/midi"
				            );			
			}
		} catch (Exception e) {
			// 异常信息
			e.printStackTrace();
		}
	}

	public void paintConfirm(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);

		// Only PAGE_CONFIRM is drawn, with the buttons swapped relative to paintExitDialog: 01
		// left and 00 right.
		switch (exitState) {

		case PAGE_CONFIRM:
			g.setColor(0xFFFFFF);

			g.drawImage(exitLabel, width / 2, height / 2, Graphics.HCENTER
					| Graphics.VCENTER);
			// 绘制按钮
			g.drawImage(exitButtons[1], 0, height, Graphics.BOTTOM
					| Graphics.LEFT);
			g.drawImage(exitButtons[0], width, height, Graphics.BOTTOM
					| Graphics.RIGHT);
			break;
		}
	}

	public void handleExitKey(int keyCode) {
		switch (keyCode) {
		// -7 returns screenState to 2 and frees the dialog images, so loadExitDialog must run
		// before paintConfirm is used again.
		case -7:
			switch (exitState) {
			case PAGE_CONFIRM:
				canvas.screenState = 2;
				releaseExitDialog();

				break;
			}
			break;
		case -6:
			switch (exitState) {
			case PAGE_CONFIRM:
				canvas.running = false;
				break;
			}
			break;
		}
	}
	
}
