/*
 * Flash-style animated sprite: a frame array drawn centered at _x,_y plus an offset collision box,
 * which the game loop moves by writing the public fields directly.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//模拟flash的影片剪辑
class MovieClip{
	private Image frm[];
	private int frmnum;
	public int _curfrm=0;
	private boolean play=true;
	public boolean _visible=true;
	public int _x;
	public int _y;
	public int _xofshs;
	public int _yofshs;
	public int _widthhs;
	public int _heighths;
	public MovieClip(Image mcframe[],int framenum,boolean mcvisible,int mcx,int mcy,int xofs,int yofs,int width,int height){
		frm=mcframe;frmnum=framenum;_visible=mcvisible;
		_x=mcx;_y=mcy;
		_xofshs=xofs;_yofshs=yofs;
		_widthhs=width;_heighths=height;
	}
	public void removeMovieClip(){frm=null;_visible=false;}
	public void gotoAndPlay(int initfrm){play=true;_curfrm=initfrm;}
	public void gotoAndStop(int stayfrm){play=false;_curfrm=stayfrm;}
	public boolean hitTest(MovieClip mc){
		if (!_visible || !mc._visible) return false;
		else{
			// Two clips overlap when both center gaps are under half their summed box sizes:
			// widths 20 and 10 give 15, so centers 14 apart hit.
			if (Math.abs((_x+_xofshs)-(mc._x+mc._xofshs))<((_widthhs+mc._widthhs)/2) && 
				Math.abs((_y+_yofshs)-(mc._y+mc._yofshs))<((_heighths+mc._heighths)/2)) return true;
			else return false;
		}
	}
	public void update(Graphics g){
		// Wrapping before drawing keeps any frame index set by the loop in range.
		if (_visible){_curfrm%=frmnum;g.drawImage(frm[_curfrm],_x,_y,Graphics.HCENTER|Graphics.VCENTER);if (play) _curfrm++;}
	}
}
