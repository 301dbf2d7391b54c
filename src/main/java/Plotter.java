/*
 * Simulates a pen plotter by keeping every 6-bit step code it receives in a growing byte buffer
 * and replaying the codes onto the frame. plotChar records a code and its time, and add stores it
 * and asks for a repaint. update draws only the codes added since the last draw, while paint
 * clears the frame and replays every code from the origin. Repeating the whole replay is how the
 * up and down keys shift the drawing by 20 pixels.
 */
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/** Simulates XY Plotter */

class Plotter extends Frame 
      implements MouseListener,KeyListener,MouseMotionListener {
  Plotter(Machine m)
  { machine = m;
    setSize(800,600);
    buff = new byte[65536];
    buffsz = 65536;
    buffct = 0;
    lastTime = System.currentTimeMillis();
    addKeyListener(this);
  }

  void plotit(Graphics g,byte code)
  { int dx,dy;
    dx = 0; dy = 0;
    // Bits 0 and 1 step x right and left, bits 2 and 3 step y up and down, bit 4 lifts the pen and
    // bit 5 lowers it, and opposite bits cancel. E.g. code 0x25 lowers the pen and then draws from
    // (x,y) to (x+1,y-1).
    if ((code&0x01)!=0) dx++;
    if ((code&0x02)!=0) dx--;
    if ((code&0x04)!=0) dy++;
    if ((code&0x08)!=0) dy--;
    if ((code&0x10)!=0) pen = 0;
    if ((code&0x20)!=0) pen = 1;
    if (dx!=0||dy!=0)
      { if (pen==1 && 50<=y && y<=600) 
          { g.setColor(Color.black);
            g.drawLine(x,y,x+dx,y-dy);
          }
        x += dx; y -= dy;
        // Only x is clamped, to 0..780; y can move without limit.
        if (x<0) x = 0;
        if (x>780) x = 780;
      }
  }
    
  public void paint(Graphics g)
  { int k; 
    g.setColor(Color.white);
    g.fillRect(0,50,800,600);
    // A full repaint starts again from the origin with the pen up and replays every code, so yorg
    // changes move the whole drawing.
    x = 0; y = yorg; pen = 0;
    for (k=0; k<buffct; k++) plotit(g,buff[k]); 
    lastct = buffct;
    redraw = false;
  }
  
  public void update(Graphics g)
  { if (redraw) paint(g);
    else for (int k=lastct; k<buffct; k++) plotit(g,buff[k]);
    lastct = buffct;
  }
  
  void add(byte c) 
  { if (buffct>=buffsz) 
      { byte[] buff1 = new byte[buffsz+65536];
        for (int k=0; k<buffsz; k++) buff1[k] = buff[k];
        buff = buff1; buffsz+= 65535;
      }
    buff[buffct++] = c;
    machine.repaint();
  }
  
  public boolean plotterReady() 
  { if (System.currentTimeMillis()-lastTime > 4) return true;
    else return false;
  }

  public void plotChar(int c)
  { c = c & 0x3f;
    add((byte)c);
    lastTime = System.currentTimeMillis();
  }
  
  public boolean mouseDown(int x,int y,int c) 
  { return true; }
  
  public boolean mouseUp(int x,int y) 
  { return true; }
    
  public void mouseEntered(MouseEvent e) { } 
  public void mouseExited(MouseEvent e) { } 
  public void mousePressed(MouseEvent e) { } 
  public void mouseReleased(MouseEvent e) { }  
  public void mouseClicked(MouseEvent e) { } 
  public void mouseMoved(MouseEvent e) { }
  public void mouseDragged(MouseEvent e) { }

  public boolean keyDown(int c) 
  { if (c==KeyEvent.VK_UP) { yorg-= 20; redraw = true; machine.repaint(); }
       else
         if (c==KeyEvent.VK_DOWN) { yorg += 20; redraw = true; machine.repaint(); }
         else return machine.keyboard.keyDown(c); 
    return true;
  } 
  
  public boolean keyUp(int c)
  { return machine.keyboard.keyUp(c); }
  
  public void keyPressed(KeyEvent e) { keyDown(e.getKeyCode()); }
  public void keyReleased(KeyEvent e) { keyUp(e.getKeyCode()); }
  public void keyTyped(KeyEvent e) { }
  
  Machine machine;
  byte[] buff;
  int buffct,buffsz,lastct;
  int x,y,pen;
  int yorg = 500;
  boolean redraw = false;
  long lastTime;
    
  static final long serialVersionUID =987654327L;
} // Plotter
