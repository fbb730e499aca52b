/*
 * Runs a side-scrolling fish shooter as a MIDlet with three canvases (title, game field, result)
 * switched through one shared command listener. GameBody's own thread steps all sprites every 100
 * ms, repaints, and switches to the result screen itself on death or victory. The high score is
 * kept as decimal text in record 1 of the record store, read in the constructor and written back
 * in destroyApp.
 */
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class flyingfish extends MIDlet{
	Calendar cald;
	Random rand;
	Display display;
	GameHead gamehead;
	GameBody gamebody;
	GameTail gametail;
	//触发事件的命令对象
	Command exitcmd=new Command("exit",Command.EXIT,1);
	Command entercmd=new Command("enter",Command.SCREEN,1);
	Command pausecmd=new Command("pause+play",Command.STOP,1);
	Command rpcmd=new Command("replay",Command.SCREEN,1);
	CmdLsn mycmdlsn=new CmdLsn();
	
	int score,highscore;	//分数,最高分 

	public flyingfish(){
		//初始化随机数对象
		cald = Calendar.getInstance();   
		// Seeded with the current second, so only 60 distinct random sequences are possible.
		rand=new Random(cald.get(Calendar.SECOND));
		cald=null;
		
		display=Display.getDisplay(this);

		//初始化显示对象
		gamehead=new GameHead(this);
		gamebody=new GameBody(this);
		gametail=new GameTail(this);

		//修改全局变量值!
		RecordStore rs = null; 
		byte[] obj = new byte[1];
		try {rs = RecordStore.openRecordStore("HISC",true);} catch (RecordStoreException ex) {}
		// Record IDs start at 1, so the single stored score is record 1; a fresh store leaves
		// highscore at 0.
		try {
			//Check to see if the record store is empty
			if (rs.getNumRecords() == 0){highscore = 0;} 
			//获取第1个Record
			else{obj=rs.getRecord(1);highscore=Integer.parseInt(new String(obj));}
		} catch (RecordStoreException ex1){}
		try {rs.closeRecordStore();} catch (RecordStoreException ex2) {}
	}

	public void startApp(){
		gamebody.pause=true;
		display.setCurrent(gamehead);
	}
	public void pauseApp(){gamebody.pause=true;}
	public void destroyApp(boolean flag){
		gamebody.play=false;
		System.gc();
		
		//修改全局变量值
		RecordStore rs = null; 
		// Stored as decimal text so the constructor can read it back with Integer.parseInt; the
		// first save adds record 1, later saves overwrite it.
		byte[] obj = Integer.toString(highscore).getBytes();
		try {rs = RecordStore.openRecordStore("HISC",true);} catch (RecordStoreException ex) {}
		try {
			//Check to see if the record store is empty
			if (rs.getNumRecords() == 0){rs.addRecord(obj,0,obj.length);} 
			else{rs.setRecord(1,obj,0,obj.length);} //覆盖第1个Record
		} catch (RecordStoreException ex1){}
		try {rs.closeRecordStore();} catch (RecordStoreException ex2) {}
	}
	
	//值加函数
	public int accelerate(int inum,int ips,int top){
		// Adds ips while inum is short of the limit and clamps only once it is reached, so one
		// step can overshoot: hs 6 with ips 4 and top 8 becomes 10, and the next call sets 8.
		if (ips>0){
			if (inum<top) inum+=ips;
			else inum=top;
		}else if (ips<0){
			if (inum>-top) inum+=ips;
			else inum=-top;
		}
		return inum;
	}
	class CmdLsn implements CommandListener{
		public void commandAction(Command c,Displayable d){
			if (c==entercmd){
				// iniGame clears pause, so the game thread starts stepping as soon as the field is
				// shown.
				gamebody.iniGame();
				display.setCurrent(gamebody);
			}else if (c==exitcmd){
				destroyApp(false);
				notifyDestroyed();
			}else if (c==pausecmd){gamebody.pause=!gamebody.pause;}
			else if (c==rpcmd){
				// Pausing first stops the game thread from moving sprites while the title screen
				// is up.
				gamebody.pause=true;
				System.gc();
				display.setCurrent(gamehead);
			}
		}
	}

	static class GameTail extends Canvas{
		private final flyingfish game;
		int _WIDTH,_HEIGHT;
		Image win_img;
		public boolean win;
		public GameTail(flyingfish _p){
			game=_p;
			_WIDTH=getWidth();_HEIGHT=getHeight();


			win_img=null;
			try{win_img=Image.createImage("/cover/poster.png");}catch(Exception e){}
			
			
			addCommand(game.rpcmd);addCommand(game.exitcmd);setCommandListener(game.mycmdlsn);
		}
		/**
		 * Drawing also raises the shared high score when this run beat it, which destroyApp later
		 * persists.
		 */
		public void paint(Graphics g){
			//更新最高分
			if (game.score>game.highscore) game.highscore=game.score;
			
			if (win){
				//底色
				g.setColor(0xffff00);g.fillRect(0,_HEIGHT/2-37,_WIDTH,45);
				//结束字样
				g.setColor(0);g.drawString("Email:someone@mail.example",_WIDTH/2,_HEIGHT/2-11,Graphics.HCENTER|Graphics.BASELINE);
			}else{
				//底色
				g.setColor(0xff0000);g.fillRect(0,_HEIGHT/2-37,_WIDTH,45);
				//结束字样
				g.setColor(0xffffff);g.drawString("GAME OVER",_WIDTH/2,_HEIGHT/2-11,Graphics.HCENTER|Graphics.BASELINE);
			}
			//分数字样
			g.setColor(0xffffff);g.drawString("SCORE："+game.score,_WIDTH/2,_HEIGHT/2+28,Graphics.HCENTER|Graphics.BASELINE);
			//最高分字样
			g.setColor(0x00ff00);g.drawString("HIGHSCORE："+game.highscore,_WIDTH/2,_HEIGHT/2+45,Graphics.HCENTER|Graphics.BASELINE);
		}
	}

	static class GameHead extends Canvas{
		private final flyingfish game;
		int _WIDTH,_HEIGHT;
		Image poster_img;
		public GameHead(flyingfish _p){
			game=_p;
			_WIDTH=getWidth();_HEIGHT=getHeight();


			poster_img=null;
			try{poster_img=Image.createImage("/cover/poster.png");}catch(Exception e){}
			
			
			addCommand(game.entercmd);addCommand(game.exitcmd);setCommandListener(game.mycmdlsn);
		}
		public void paint(Graphics g){
			//背景
			g.setColor(0);g.fillRect(0,0,_WIDTH,_HEIGHT);
			//贴片
			g.drawImage(poster_img,_WIDTH/2,_HEIGHT/2,Graphics.HCENTER|Graphics.VCENTER);
			//字样
			g.setColor(0xffff00);g.drawString("a present for mimi",_WIDTH/2,_HEIGHT-50,Graphics.HCENTER|Graphics.BASELINE);
		}
	}

	/**
	 * Game field: run mutates the clips and speeds on its own thread, while paint and the key
	 * handlers on the UI thread only draw clips or set key flags.
	 */
	static class GameBody extends Canvas implements Runnable{
		private final flyingfish game;
		int _WIDTH,_HEIGHT;	//屏幕的宽度和高度
		int LR=40,RR,UR=24,DR;	//活动边界(左右上下)
		int i; 					//循环计数器
		Thread t=null;			//游戏线程
		volatile boolean play=true;		//主循环开关
		volatile boolean pause=true;	//暂停开关
		//仿动态检测键盘
		boolean isDown_Up,isDown_Down,isDown_Left,isDown_Right,isDown_Fire;
		int ga;	//键码代表值
		//双缓冲
		boolean NDB;
		Image offScreen=null;
		Graphics g_os=null,g_prev=null;
		//动画片段
		int MCNUM=13;	//片段数量
		/**
		 * Slots: 0 and 1 explosions, 2 to 4 enemies, 5 the player's shot, 6 the player, 7 the
		 * death animation, 8 and 9 scrolling ground tiles, 10 to 12 static scenery.
		 */
		MovieClip mymc[]=new MovieClip[MCNUM];
		//水平速度,垂直速度,发射炸弹速度
		int hs,vs,mths;
		//敌人水平速度
		int ehs[]=new int[3];
		//背景水平速度,背景初始位置1
		int BGHS=-3,BGINIX;
		//爆炸动画编号
		int blustlb=0;
		//通过的敌人的数量,要打败的敌人数量
		int emnum=0,TOTEMNUM=20;
		boolean youwin=false;
		//构造函数
		public GameBody(flyingfish _p){
			game=_p;
			_WIDTH=getWidth();_HEIGHT=getHeight();
			RR=_WIDTH-24;DR=_HEIGHT-24;
			BGINIX=(_WIDTH*3)/2;
			NDB=!isDoubleBuffered();
			addCommand(game.pausecmd);addCommand(game.exitcmd);
			
			setCommandListener(game.mycmdlsn);


			//启动游戏线程
			t=new Thread(this);
			// The thread starts before any clip exists; run only spins while pause is true, and
			// iniGame clears it after every slot is filled.
			t.start();

			//双缓冲
			if (NDB){offScreen=Image.createImage(_WIDTH,_HEIGHT);g_os=offScreen.getGraphics();}

			
			//初始化影片剪辑
			////子弹爆炸动画影片剪辑
			Image[] bomb_img=new Image[5];
			try
			{
				bomb_img[0]=Image.createImage("/blust/bomb0.png");
				bomb_img[1]=Image.createImage("/blust/bomb1.png");
				bomb_img[2]=Image.createImage("/blust/bomb2.png");
				bomb_img[3]=Image.createImage("/blust/bomb3.png");
				bomb_img[4]=Image.createImage("/blust/bomb0.png");
			}catch(Exception e) {}
			mymc[0]=new MovieClip(bomb_img,5,true,100,70,0,0,60,60);
			mymc[1]=new MovieClip(bomb_img,5,true,100,70,0,0,60,60);
			//敌人动画影片剪辑
			bomb_img=null;
			Image[] emfish_img=new Image[4];
			try
			{
				emfish_img[0]=Image.createImage("/emfish/emfish0.png");
				emfish_img[1]=Image.createImage("/emfish/emfish1.png");
				emfish_img[2]=Image.createImage("/emfish/emfish2.png");
				emfish_img[3]=Image.createImage("/emfish/emfish3.png");
			}catch(Exception e) {}
			mymc[2]=new MovieClip(emfish_img,4,true,_WIDTH,70,0,0,20,10);
			mymc[3]=new MovieClip(emfish_img,4,true,_WIDTH,70,0,0,20,10);
			mymc[4]=new MovieClip(emfish_img,4,true,_WIDTH,70,0,0,20,10);
			//泡泡影片剪辑
			emfish_img=null;
			Image[] bubble_img=new Image[1];
			try
			{
				bubble_img[0]=Image.createImage("/mytinfish/bubble0.png");
			}catch(Exception e) {}
			mymc[5]=new MovieClip(bubble_img,1,true,mymc[0]._x,mymc[0]._y,0,0,10,10);
			//主角动画影片剪辑
			bubble_img=null;
			Image[] fish_img=new Image[4];
			try
			{
				fish_img[0]=Image.createImage("/myfish/myfish0.png");
				fish_img[1]=Image.createImage("/myfish/myfish1.png");
				fish_img[2]=Image.createImage("/myfish/myfish2.png");
				fish_img[3]=Image.createImage("/myfish/myfish3.png");
			}catch(Exception e) {}
			mymc[6]=new MovieClip(fish_img,4,true,30,40,0,5,20,10);
			//主角死亡动画影片剪辑
			fish_img=null;
			Image[] myfishdie_img=new Image[4];
			try
			{
				myfishdie_img[0]=Image.createImage("/myfishdie/myfishdie0.png");
				myfishdie_img[1]=Image.createImage("/myfishdie/myfishdie1.png");
				myfishdie_img[2]=Image.createImage("/myfishdie/myfishdie2.png");
				myfishdie_img[3]=Image.createImage("/myfishdie/myfishdie3.png");
			}catch(Exception e) {}
			mymc[7]=new MovieClip(myfishdie_img,4,true,100,150,0,0,48,32);
			//背景影片剪辑
			myfishdie_img=null;
			Image[] bg_img=new Image[1];
			try
			{
				bg_img[0]=Image.createImage("/background/bg.png");
			}catch(Exception e) {}
			mymc[8]=new MovieClip(bg_img,1,true,_WIDTH/2,_HEIGHT-10,0,0,180,20);
			mymc[9]=new MovieClip(bg_img,1,true,(_WIDTH*3)/2,_HEIGHT-10,0,0,180,20);
			//背景2影片剪辑
			bg_img=null;
			Image[] bg2_img=new Image[1];
			try
			{
				bg2_img[0]=Image.createImage("/background/bg2.png");
			}catch(Exception e) {}
			mymc[10]=new MovieClip(bg2_img,1,true,_WIDTH/2,_HEIGHT-21,0,0,46,36);
			//云2影片剪辑
			bg2_img=null;
			Image[] cloud2_img=new Image[1];
			try
			{
				cloud2_img[0]=Image.createImage("/cloud/cloud2.png");
			}catch(Exception e) {}
			mymc[11]=new MovieClip(cloud2_img,1,true,70,_HEIGHT-55,0,0,46,36);
			//云1影片剪辑
			cloud2_img=null;
			Image[] cloud1_img=new Image[1];
			try
			{
				cloud1_img[0]=Image.createImage("/cloud/cloud1.png");
			}catch(Exception e) {}
			mymc[12]=new MovieClip(cloud1_img,1,true,_WIDTH-20,_HEIGHT-40,0,0,46,36);
			cloud1_img=null;

			//初始化游戏数据
			iniGame();
		}

		//初始化游戏数据
		public void iniGame(){
			// Resets one round; called at the end of the constructor and by the enter command.
			play=true;pause=false;

			isDown_Fire=isDown_Right=isDown_Left=isDown_Down=isDown_Up=false;

			mymc[0]._visible=false;
			mymc[1]._visible=false;
			mymc[2]._visible=true;mymc[3]._visible=true;mymc[4]._visible=true;
			mymc[5]._visible=false;
			mymc[6]._visible=true;
			mymc[7]._visible=false;
			mymc[8]._visible=true;
			mymc[9]._visible=true;
			mymc[10]._visible=true;

			mymc[6]._x=50;mymc[6]._y=40;
			hs=vs=0;

			for (i=2;i<5;i++){mymc[i]._x=_WIDTH;mymc[i]._y=30*i+30;}

			mymc[8]._x=BGINIX-_WIDTH;mymc[8]._y=_HEIGHT-6;
			mymc[9]._x=BGINIX;mymc[9]._y=_HEIGHT-6;

			mymc[0]._curfrm=mymc[1]._curfrm=0;
			// Each enemy's own speed, 0 to 4, added to the scroll speed when it moves.
			for (i=0;i<3;i++) ehs[i]=Math.abs(game.rand.nextInt())%5;
			mths=10;
			emnum=game.score=0;youwin=false;
		}
	

		public void run(){
			// The loop keeps its own counter, so that paint and iniGame on the UI thread can't move it.
			int i;
			// Each pass is one tick: explosions, enemies, shot, player, death fall, ground scroll,
			// then a repaint request; while paused it busy-waits and returns once play goes false.
			while (play){
				while (pause) if (!play) return;

				//更新逻辑
				////子弹爆炸动画
				for (i=0;i<2;i++){
					if (mymc[i]._visible){
						mymc[i]._x+=BGHS;mymc[i]._y-=6;
						// A blast ends when its frame counter reads 4; that is the moment the
						// round is won if enough enemies have passed or been hit.
						if (mymc[i]._curfrm==4){
							mymc[i]._visible=false;mymc[i]._curfrm=0;
							//播放完毕,若已消灭足够敌人则胜利
							if(emnum>=TOTEMNUM) youwin=true;
						}
					}
				}

				//敌人
				for (i=2;i<5;i++){
					if (!youwin){
						if (mymc[i]._visible){
							if (mymc[i]._x>0){
								// BGHS is -3, so an enemy moves left 3 to 7 px per tick while
								// drifting 2 px toward the player's height.
								mymc[i]._x-=ehs[i-2]-BGHS;
								if (mymc[i]._y>mymc[6]._y) mymc[i]._y-=2;
								else if (mymc[i]._y<mymc[6]._y) mymc[i]._y+=2;
								// The death clip starts at the player's spot with vs -6 so it hops
								// before falling; hiding the player stops input and scoring.
								if(mymc[i].hitTest(mymc[6])){
									mymc[7]._visible=true;
									mymc[7]._x=mymc[6]._x;
									mymc[7]._y=mymc[6]._y;
									vs=-6;
									mymc[6]._visible=false;
								}
							}else{
								// An enemy reaching the left edge respawns at a random height with
								// a new speed; it counts toward the 20, but scores only while the
								// player is alive.
								mymc[i]._x=_WIDTH;mymc[i]._y=Math.abs(game.rand.nextInt())%_HEIGHT;
								ehs[i-2]=Math.abs(game.rand.nextInt())%5;
								if (mymc[6]._visible) game.score++;
								emnum++;
							}
						}
					}else{
						if (mymc[i]._visible){
							// After a win the enemies flee up and left 10 px per tick; once one is
							// a screen height above the top, the win result is shown.
							mymc[i]._y -= 10;
							mymc[i]._x -= 10;
							if (mymc[i]._y<-_HEIGHT){
								pause=true;
								game.gametail.win=true;
								game.display.setCurrent(game.gametail);
							}
						}
					}
				}
				

				//子弹
				if (mymc[5]._visible){
					if (mymc[5]._x<_WIDTH)
					{
						// The shot accelerates, moving 10, 14, 18 px on successive ticks; mths
						// returns to 10 on a hit or when it leaves the right edge.
						mymc[5]._x+=mths;mths+=4;

						for (i=2;i<5;i++)
							if (mymc[5].hitTest(mymc[i]))
							{
								game.score += 3;//击中敌人加3分
								//子弹爆炸动画
								if (blustlb==2) blustlb=0;
								// blustlb alternates explosions between slots 0 and 1; the blast
								// takes the struck enemy's position before that enemy respawns.
								mymc[blustlb]._visible=true;
								mymc[blustlb]._x=mymc[i]._x;
								mymc[blustlb]._y=mymc[i]._y;
								blustlb++;
								mymc[5]._visible=false;
								//敌方
								mymc[i]._x=_WIDTH;mymc[i]._y=Math.abs(game.rand.nextInt())%_HEIGHT;
								mths=10;
								emnum++;
							}

					}else{
						mymc[5]._visible=false;
						mths=10;
					}
				}
				//主角
				if (mymc[6]._visible){
					//水平
					if (isDown_Left){
						// Holding a direction adds 4 up to 8, releasing decays speed by 2 toward
						// 0, and reaching a margin zeroes it.
						if (mymc[6]._x>LR) hs=game.accelerate(hs,-4,8);
						else hs=0;
					}else if (isDown_Right){
						if (mymc[6]._x<RR) hs=game.accelerate(hs,4,8);
						else hs=0;
					}else if (hs>0) hs-=2;else if (hs<0) hs+=2;
					//垂直
					if (isDown_Up){
						if (mymc[6]._y>UR) vs=game.accelerate(vs,-4,8);
						else vs=0;
					}else if (isDown_Down){
						if (mymc[6]._y<DR) vs = game.accelerate(vs, 4, 8);
						else vs=0;
					}else if (vs>0) vs-=2;else if (vs<0) vs+=2;
					//更新坐标
					if ((hs>0 || mymc[6]._x>LR) && (hs<0 || mymc[6]._x<RR)) mymc[6]._x += hs;
					// With the line above, a move is skipped only when the sprite is at or past a
					// margin and speed points further out, so moving inward frees it from the
					// edge.
					if ((vs>0 || mymc[6]._y>UR) && (vs<0 || mymc[6]._y<DR)) mymc[6]._y += vs;
					//发炸弹
					if (isDown_Fire && !mymc[5]._visible){
						mymc[5]._visible=true;
						mymc[5]._x=mymc[6]._x+16;mymc[5]._y=mymc[6]._y+2;
					}
				}
				//自己死亡
				if (mymc[7]._visible){
					// vs grows by 2 each tick, -6, -4, -2, 0, 2, giving a short hop then a fall;
					// once below the screen, the lose result is shown.
					if (mymc[7]._y<_HEIGHT){
						mymc[7]._x+=BGHS;
						mymc[7]._y+=vs;
						vs+=2;
					}else{
						pause=true;
						game.gametail.win=false;
						game.display.setCurrent(game.gametail);
					}
				}
				//背景
				for (i=8;i<10;i++){
					// Tiles scroll 3 px left and jump back to BGINIX at half a width off screen;
					// with width 176 they start at 88 and 264.
					if (mymc[i]._x>-_WIDTH/2) mymc[i]._x+=BGHS;
					else mymc[i]._x=BGINIX;
				}

				//刷新图像
				repaint();
				try{Thread.sleep(100);}catch(Exception e){}
			}
		}

		/**
		 * Without platform double buffering, clips are drawn into offScreen and copied at once;
		 * drawing slot 12 down to 0 leaves explosions on top.
		 */
		public void paint(Graphics g){
			//双缓冲画图
			if (NDB){g_prev=g;g=g_os;}
			//背景色
			g.setColor(0x66ff);g.fillRect(0,0,_WIDTH,_HEIGHT);
			//画影片剪辑
			for (i=MCNUM-1;i>=0;i--) mymc[i].update(g);
			
			//双缓冲画到前面
			if (NDB) g_prev.drawImage(offScreen,0,0,Graphics.TOP | Graphics.LEFT);
		}
	
		/**
		 * Keys only set flags that run polls each tick, so a press and release within one tick can
		 * go unseen.
		 */
		public void keyPressed(int keyCode){
			ga=getGameAction(keyCode);
			switch(ga){
				case UP:{isDown_Up=true;break;}
				case DOWN:{isDown_Down=true;break;}
				case LEFT:{isDown_Left=true;break;}
				case RIGHT:{isDown_Right=true;break;}
				case FIRE:{isDown_Fire=true;break;}
			}
		}
		public void keyReleased(int keyCode){
			ga=getGameAction(keyCode);
			switch(ga){
				case UP:{isDown_Up=false;break;}
				case DOWN:{isDown_Down=false;break;}
				case LEFT:{isDown_Left=false;break;}
				case RIGHT:{isDown_Right=false;break;}
				case FIRE:{isDown_Fire=false;break;}
			}
		}
	} 
}
