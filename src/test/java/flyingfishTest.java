import static org.junit.Assert.*;

import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Jobs of ../shared/JOBS.md, run headless in MicroEmulator the way the host runs the MIDlet.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class flyingfishTest{
	static flyingfish m;
	static flyingfish.GameBody b;

	@BeforeClass public static void start(){
		System.setProperty("java.awt.headless","true");
		Headless.main(new String[]{"--appclassloader","system","flyingfish"});
		m=(flyingfish)MIDletBridge.getCurrentMIDlet();b=m.gamebody;
	}
	static void until(BooleanSupplier c){
		long end=System.currentTimeMillis()+10000;
		while(!c.getAsBoolean()){assertTrue("timed out",System.currentTimeMillis()<end);try{Thread.sleep(1);}catch(InterruptedException e){}}
	}
	// The loop thread sleeps only between frames.
	static boolean sleeping(){return b.t.getState()==Thread.State.TIMED_WAITING;}
	// Stops the loop between two frames.
	static void hold(){until(()->sleeping());b.pause=true;until(()->!sleeping());}
	// Runs n frames of a held loop.
	static void step(int n){for(;n>0;n--){b.pause=false;hold();}}
	static void key(int action,boolean down){int k=b.getKeyCode(action);if(down) b.keyPressed(k);else b.keyReleased(k);}
	// From a running game, enters between two frames, so that iniGame is done before the next one.
	static void enter(){if(!b.pause) until(()->sleeping());m.mycmdlsn.commandAction(m.entercmd,m.gamehead);until(()->m.display.getCurrent()==b);}
	static Vector cmds(Displayable d) throws Exception{
		java.lang.reflect.Method g=Displayable.class.getDeclaredMethod("getCommands");g.setAccessible(true);return (Vector)g.invoke(d);
	}
	// What a screen paints: its pixels as 0xRRGGBB, row by row.
	static int[] screen(Canvas c) throws Exception{
		int w=c.getWidth(),h=c.getHeight();Image img=Image.createImage(w,h);int[] rgb=new int[w*h];
		c.getClass().getMethod("paint",javax.microedition.lcdui.Graphics.class).invoke(c,img.getGraphics());
		img.getRGB(rgb,0,w,0,0,w,h);for(int i=0;i<rgb.length;i++) rgb[i]&=0xffffff;return rgb;
	}
	static int band(Canvas c) throws Exception{return screen(c)[(c.getHeight()/2-20)*c.getWidth()+5];}

	// The paused loop leaves the ground where it is.
	static void still() throws Exception{int x=b.mymc[8]._x;Thread.sleep(300);assertEquals(x,b.mymc[8]._x);}
	// Ends the game the way a player loses it: an enemy swims into the fish.
	static void die(){hold();b.mymc[2]._x=b.mymc[6]._x;b.mymc[2]._y=b.mymc[6]._y;b.pause=false;until(()->m.display.getCurrent()==m.gametail);}

	@Test public void job01Start() throws Exception{
		until(()->m.display.getCurrent()==m.gamehead);
		int w=m.gamehead._WIDTH,h=m.gamehead._HEIGHT,s[]=screen(m.gamehead);
		assertEquals(0,s[0]);assertEquals(0x8040c0,s[h/2*w+w/2]);
		boolean yellow=false;for(int i=(h-60)*w;i<(h-50)*w;i++) yellow|=s[i]==0xffff00;
		assertTrue(yellow);
		assertTrue(cmds(m.gamehead).contains(m.entercmd));assertTrue(cmds(m.gamehead).contains(m.exitcmd));
	}
	@Test public void job02Enter() throws Exception{
		// Long enough on the title for the JIT to compile the loop's pause wait.
		Thread.sleep(4000);
		enter();hold();
		// The loop starts while iniGame still runs, so the first frame may move only part of the game.
		assertEquals(0,m.score);assertEquals(50,b.mymc[6]._x);assertEquals(40,b.mymc[6]._y);
		for(int i=2;i<5;i++){
			assertTrue(b.mymc[i]._y<=30*i+30&&b.mymc[i]._y>30*i+20);assertTrue(b.mymc[i]._x<=b._WIDTH&&b.mymc[i]._x>b._WIDTH-35);
		}
		int x=b.mymc[8]._x;step(1);assertEquals(x-3,b.mymc[8]._x);assertTrue(b.mymc[9]._x>b._WIDTH);
		assertTrue(cmds(b).contains(m.pausecmd));assertTrue(cmds(b).contains(m.exitcmd));
		b.pause=false;
	}
	@Test public void job03Steer(){
		enter();hold();for(int i=2;i<5;i++) b.mymc[i]._visible=false;
		b.mymc[6]._x=b.LR+12;b.mymc[6]._y=b.DR-4;b.hs=b.vs=0;
		key(Canvas.LEFT,true);key(Canvas.DOWN,true);step(3);
		assertEquals(b.LR,b.mymc[6]._x);assertEquals(b.DR,b.mymc[6]._y);
		key(Canvas.LEFT,false);key(Canvas.DOWN,false);key(Canvas.RIGHT,true);
		int[] xs={4,12,20,26,30,32,32};
		for(int f=0;f<xs.length;f++){if(f==3) key(Canvas.RIGHT,false);step(1);assertEquals(b.LR+xs[f],b.mymc[6]._x);}
		b.pause=false;
	}
	@Test public void job04Fire(){
		enter();hold();b.mymc[3]._visible=b.mymc[4]._visible=false;
		b.mymc[2]._x=150;b.mymc[2]._y=40;b.ehs[0]=0;
		key(Canvas.FIRE,true);
		// Held fire launches once, then the bubble flies at 10, 14, 18 and 22 into the enemy.
		int[] xs={66,76,90,108};
		for(int x:xs){step(1);assertEquals(x,b.mymc[5]._x);}
		step(1);
		assertEquals(3,m.score);assertEquals(1,b.emnum);assertTrue(b.mymc[0]._visible);assertEquals(b._WIDTH,b.mymc[2]._x);
		// The next bubble leaves at once, and its hit shows the other explosion.
		assertEquals(66,b.mymc[5]._x);b.mymc[2]._x=150;b.mymc[2]._y=40;
		step(4);assertEquals(6,m.score);assertTrue(b.mymc[1]._visible);
		key(Canvas.FIRE,false);b.mymc[2]._visible=false;step(7);
		assertFalse(b.mymc[5]._visible);assertEquals(10,b.mths);
		// Fewer than TOTEMNUM down: the explosions end without a win.
		b.pause=false;until(()->!b.mymc[0]._visible&&!b.mymc[1]._visible);assertFalse(b.youwin);
	}
	@Test public void job05Enemies(){
		enter();hold();b.mymc[3]._visible=b.mymc[4]._visible=false;
		b.mymc[2]._x=5;b.mymc[2]._y=100;b.ehs[0]=2;
		step(1);assertEquals(0,b.mymc[2]._x);assertEquals(98,b.mymc[2]._y);
		step(1);assertEquals(b._WIDTH,b.mymc[2]._x);assertEquals(1,m.score);assertEquals(1,b.emnum);
		// An escape while the fish is dead counts but does not score.
		b.mymc[6]._visible=false;b.mymc[2]._x=0;
		step(1);assertEquals(1,m.score);assertEquals(2,b.emnum);
		// A repaint that falls inside a frame leaves the loop's counter alone.
		java.util.Random r=m.rand;m.rand=new java.util.Random(){public int nextInt(){try{screen(b);}catch(Exception e){}return 0;}};
		b.mymc[2]._x=0;step(1);m.rand=r;assertEquals(3,b.emnum);
		b.pause=false;
	}
	@Test public void job06Death() throws Exception{
		enter();hold();b.mymc[3]._visible=b.mymc[4]._visible=false;
		b.mymc[2]._x=53;b.mymc[2]._y=40;b.ehs[0]=0;
		int[] ys={34,30,28,28,30};
		for(int y:ys){step(1);assertFalse(b.mymc[6]._visible);assertEquals(y,b.mymc[7]._y);}
		m.score=m.highscore+5;b.pause=false;
		until(()->m.display.getCurrent()==m.gametail);
		assertFalse(m.gametail.win);assertEquals(0xff0000,band(m.gametail));
		assertEquals(m.score,m.highscore);
		m.score=0;screen(m.gametail);assertNotEquals(0,m.highscore);
	}
	@Test public void job07Win() throws Exception{
		enter();hold();b.emnum=b.TOTEMNUM;b.mymc[0]._visible=true;b.mymc[0]._curfrm=4;b.pause=false;
		until(()->m.display.getCurrent()==m.gametail);
		assertTrue(b.youwin);assertTrue(m.gametail.win);assertEquals(0xffff00,band(m.gametail));
		assertTrue(b.mymc[2]._y<-b._HEIGHT||b.mymc[3]._y<-b._HEIGHT||b.mymc[4]._y<-b._HEIGHT);
	}
	@Test public void job08Pause() throws Exception{
		enter();until(()->sleeping());m.mycmdlsn.commandAction(m.pausecmd,b);until(()->!sleeping());
		still();
		int x=b.mymc[8]._x;m.mycmdlsn.commandAction(m.pausecmd,b);until(()->b.mymc[8]._x!=x);
	}
	@Test public void job09Replay(){
		enter();die();
		m.mycmdlsn.commandAction(m.rpcmd,m.gametail);until(()->m.display.getCurrent()==m.gamehead);assertTrue(b.pause);
		enter();
		assertEquals(0,m.score);assertTrue(b.mymc[6]._visible);assertFalse(b.mymc[7]._visible);
	}
	@Test public void job11HostPauseResume() throws Exception{
		enter();until(()->sleeping());MIDletBridge.getMIDletAccess(m).pauseApp();until(()->!sleeping());
		still();
		MIDletBridge.getMIDletAccess(m).startApp();until(()->m.display.getCurrent()==m.gamehead);assertTrue(b.pause);
	}
	// Host repaints of a paused game must not take the explosion past its last frame.
	@Test public void pausedRepaintsEndTheExplosion() throws Exception{
		enter();hold();b.mymc[1]._visible=true;b.mymc[1]._curfrm=3;
		for(int r=0;r<3;r++){b.repaint();b.serviceRepaints();}
		screen(b);b.pause=false;until(()->!b.mymc[1]._visible);
	}
	@Test public void movieClipHitTest(){
		MovieClip a=new MovieClip(null,1,true,0,0,0,0,20,10),c=new MovieClip(null,1,true,14,9,0,0,10,10);
		assertTrue(a.hitTest(c));
		c._x=15;assertFalse(a.hitTest(c));
		c._x=-14;c._y=-10;assertFalse(a.hitTest(c));
		c._y=0;c._visible=false;assertFalse(a.hitTest(c));assertFalse(c.hitTest(a));
		a.removeMovieClip();c._visible=true;assertFalse(c.hitTest(a));a.update(null);
	}
	@Test public void movieClipUpdate() throws Exception{
		Image[] f={Image.createRGBImage(new int[]{0xffff0000},1,1,false),Image.createRGBImage(new int[]{0xff0000ff},1,1,false)};
		MovieClip c=new MovieClip(f,2,true,0,0,0,0,1,1);
		Image img=Image.createImage(1,1);int[] rgb=new int[1];
		// Frames 0, 1, then 0 again; each draw advances after it.
		int[] seen={0xff0000,0x0000ff,0xff0000};
		for(int s:seen){c.update(img.getGraphics());img.getRGB(rgb,0,1,0,0,1,1);assertEquals(s,rgb[0]&0xffffff);}
		assertEquals(1,c._curfrm);
		c.gotoAndStop(1);c.update(img.getGraphics());assertEquals(1,c._curfrm);
	}
	@Test public void accelerate(){
		assertEquals(4,m.accelerate(0,4,8));assertEquals(8,m.accelerate(8,4,8));
		assertEquals(-4,m.accelerate(0,-4,8));assertEquals(-8,m.accelerate(-8,-4,8));
		assertEquals(5,m.accelerate(5,0,8));
	}
}
