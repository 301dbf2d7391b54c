/** 
Convert numbers into octal strings. The cpu uses 39 bit words which require
13 octal digits.
*/

public class Octal
{ 

 public Octal() 
 { }
 
 /**
  * Turns n into octal with no leading zeros and treats it as unsigned, so negative values give all
  * 22 digits.
  */
 static String fmt(long n)
   { int k;
     char[] buff = new char[22];
     int q;
     for (k=21; k>=0; k--)
       { q = (int)(n&7);
         buff[k] = oct[q];
         // Clearing the sign bit after the shift makes the loop end even when n is negative.
         n = (n>>3)&0x7FFFFFFFFFFFFFFFl;  // Unsigned right shift
         if (n==0) break;
       }
     for (--k;k>=0; k--) buff[k] = ' ';
     return (new String(buff)).trim();
   }

  /**
   * Pads with zeros up to f digits but never shortens, so fmt(5,3) gives "005".
   */
  static String fmt(long n,int f)
    { String s = fmt(n);
      while (s.length()<f) s = "0" + s;
      return s;
    } 

 static String fmt(int n)
   { int k;
     char[] buff = new char[11];
     int q;
     for (k=10; k>=0; k--)
       { q = n&7;
         buff[k] = oct[q];
         // The mask keeps the 29 bits that remain after a shift, so a negative int gives 11
         // digits.
         n = (n>>3)&0x1FFFFFFF; // Unsigned right shift
         if (n==0) break;
       }
     for (--k;k>=0; k--) buff[k] = ' ';
     return (new String(buff)).trim();
   } 

  static String fmt(int n,int f)
    { String s = fmt(n);
      while (s.length()<f) s = "0" + s;
      return s;
    }

 static final char[] oct = {'0','1','2','3','4','5','6','7'};

}
