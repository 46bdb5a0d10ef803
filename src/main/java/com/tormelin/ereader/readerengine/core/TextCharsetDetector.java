/*
 * Guesses a text file's encoding from its first 2048 decrypted bytes: first its own UTF-8 test,
 * then nsDetector's ASCII test and DoIt, then a GBK-versus-Big5 guess from double-byte statistics.
 * The detector's observer reports back by writing the found and charset fields, and results go to
 * a static 64-slot cache.
 */
package com.tormelin.ereader.readerengine.core;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

public class TextCharsetDetector {
	public boolean found=false;
	public String charset=null;
	
	/**
	 * Returns true only when some byte has its top bit set and no adjacent pair breaks UTF-8
	 * lead/continuation order, so pure ASCII gives false; E4 B8 AD 41 passes every pair check and
	 * gives true.
	 */
	public static boolean isUtf8(byte[] input, int length) {
	    int i, charByteCounter = 0;
	    int c = 0;

	    boolean isUtf8 = true;
	    int weirdCount = 0;
	    for (i = 0; i < length; i++) {
	        c = input[i];
	        
	        if(i>0) {
	        	int prevHigh = input[i-1] & 0xC0;
	        	int curHigh = c & 0xC0;
	        	// 首字节不能是续字节
	        	if(i==1&&prevHigh==0x80) {
	        		return false;
	        	}
	        	// 续字节前面必须是首字节或续字节
	        	if(prevHigh!=0xC0&&prevHigh!=0x80&&curHigh==0x80) {
	        		return false;
	        	}
	        	// 首字节后面必须是续字节
	        	if(prevHigh==0xC0&&curHigh!=0x80) {
	        		return false;
	        	}
	        }
	        /* If the TOP bit is set */
	        if ((c & 0x80) != 0) {
	        	weirdCount++;
	        	isUtf8=false;
	        }
	        
	        // Once more than 32 high-bit bytes are seen and i is at least 36, the scan stops at
	        // the next byte in 0 to 'z'-1, leaving the rest unchecked.
	        if(weirdCount>32&&!isUtf8&&i>=36&&c<'z'&&c>=0) {
	        	break;
	        }
	        
	        if (charByteCounter == 0) {
	            if (c >= 0x80) {
	                while ((c & 0x80) != 0) {
	                    c <<= 1;
	                    charByteCounter++;
	                }
	                charByteCounter--;
	                if (charByteCounter == 0) {
	                    return false;
	                }
	            }
	        } else {
	            if ((c & 0xC0) != 0x80) {
	                return false;
	            }
	            charByteCounter--;
	        }
	    }
	    
	    if (charByteCounter > 0) {
	        return false; // Continuing byte missing at end
	    }
	    
	    return !isUtf8;
	}

	private void setFound(boolean found) {
        this.found = found;
    }

    private void setCharset(String charset) {
        this.charset = charset;
    }
    /** 
     * analysis double byte encodings 
     * @param data array of byte 
     * @return int 1: probably GBK, 2: probably Big5, -1: unknown 
     */ 
    public final int detectDoubleByte(byte[] data) { 
      //unknown 
      if(data == null || data.length < 2) { 
         return -1; 
      } 
      int MaxCheckSize = 2048; 
      int cnt = data.length > MaxCheckSize? MaxCheckSize : data.length; 
      int counter1 = 0; //total volumn of first bytes 
      int counter2 = 0; //total char count 
      int counter3 = 0; //total count of "A1A2" 
      int counter4 = 0; //total count of "A1A3" 
      int countA1 = 0; //total count of first byte "A1" 
      int v1 = 0; //volumn of first byte 
      int v2 = 0; //volumn of second byte 
		// Pairs are read two at a time, but for CR, LF or bytes up to 128 the i-- makes the net
		// step one byte; the bound cnt - 2 means the final byte is never examined.
		for (int i = 0; i < cnt - 2; i+=2) {
			v1 = data[i] & 0xFF;
			v2 = data[i + 1] & 0xFF;
			if (v1 == '\r' || v1 == '\n') {
				i--;
				continue;
			}
			if (v1 <= 128) {
				i--;
				continue;
			} else if (v1 < 0xA0 || v1 > 0xFE || v2 < 0x40
					|| (v2 > 0x7E && v2 < 0xA1)) {
				return 1; // may is gbk
			} else if (v1 == 0xA1) {
				countA1++;
				if (v2 == 0xA2) {
					counter3++;
				} else if (v2 == 0xA3) {
					counter4++;
				}
			}
			counter1 = counter1 + v1;
			counter2++;
		}
      if(counter2 == 0) { 
         counter2 = 1; 
      } 
      int ave = counter1 / counter2; 
      // Short samples heavy in A1 leads with uneven, repeated A1A2/A1A3 counts are taken as GBK.
      if( counter2 < 200 && (countA1 * 100 / counter2) > 30 
            && (counter3 != counter4) && (counter3 > 3 || counter4 > 3)) { 
           return 1;//may be gbk 
      } 
      // Ten pairs with lead C0 give ave 0xC0 > 0xB8, so 1 (GBK); leads averaging A5 give 2 (Big5).
      return ave > 0xB8?1:2; 
    } 
    
    public boolean hasManyHighBytes(byte[] d)
    {
    	int count=0;
    	for(byte a:d)
    	{
    		if((a & 0xFF)>0x80)
    			count++;
    	}
    	return(count>100?true:false);
    }
    
	public String detectCharset(File file) throws IOException {

        // The two longs are added before the path is appended: length 100 and modified time 5000
        // give "5100" plus the path.
        String cacheKey = file.length() + file.lastModified()
                + file.getAbsolutePath();
        charset = getCached(cacheKey);
        if(!TextUtils.isEmpty(charset))
            return charset;
        
        nsDetector det = new nsDetector();
        charset = null;
        found = false;
        det.Init(new nsICharsetDetectionObserver() {
        	public void Notify(String dcharset) {
        		setFound(true);
        		setCharset(dcharset);
        	}
        });
        
        TxtFileInputStream fis = new TxtFileInputStream(file.getAbsolutePath());
        byte[] buf = new byte[2048];
        charset = "";
        fis.seek(0);
        int len = fis.read(buf, 0, 2048);
        if(len!=-1) {
        	if (isUtf8(buf,len)) { 
	             charset = "UTF-8"; 
	          } 
	          else if(det.isAscii(buf,len)){ 
	             charset = "ASCII"; 
	          } 
	          else if(!det.DoIt(buf,len, false)) { 
	        	  long leftCount = len;
	        	  // Moves on in 2048-byte chunks until one has over 100 bytes above 0x80 or fewer
	        	  // than 2048 bytes lie past leftCount.
	        	  while(!hasManyHighBytes(buf)&&file.length()-leftCount>2048)
	        	  {
	        		  fis.seek(leftCount);
	        		  len=fis.read(buf, 0, 2048);
	        		  leftCount+=len;
	        	  }
	              // buf is always 2048 long, so detectDoubleByte yields 1 or 2 here.
	              int cnt = detectDoubleByte(buf);
	              if(cnt == 1) { 
	                  charset = "GBK"; 
	              } 
	              else if (cnt == 2) { 
	                  charset = "Big5";  
	              }     
	          }  
        }

      
        	
        fis.close();
        // Empty means none of the tests decided; DataEnd lets nsDetector finish and report through
        // Notify, otherwise found is set so the probable-charset lookup is skipped.
        if(charset.length()==0) {
        	det.DataEnd();
        }
        else
        {
        	found=true;
        }
        if (!found) {
            String prob[] = det.getProbableCharsets();
            if (prob.length > 0) {
                charset = prob[0].toUpperCase();
            } else {
            	putCached(cacheKey, "GBK");
                return "GBK"; //default to GBK
            }
        }

        putCached(cacheKey, charset);
        return charset;
    }

    /**
     * simple cache of detected charsets, keyed by file attributes
     */
    public static String[][] cache = null;

    /**
     * The table is created on the first call, which returns null; putCached does nothing until
     * then, so detectCharset calls this first.
     */
    public final String getCached(String k)
    {
        if(cache==null)
        {
            cache = new String[64][2];
            for(int i=0;i<cache.length;i++)
                cache[i] = new String[]{null,null};
            return null;
        }
        for(int i=0;i<cache.length;i++)
        {
            if(cache[i][0]!=null&&cache[i][0].equals(k))
                return cache[i][1];
        }
        return null;
    }

    /**
     * Fills the first slot with a null key and clears the next slot's key, forming a ring: the
     * 64th put fills slot 63 and clears slot 0, so the 65th overwrites slot 0 and at most 63 keys
     * stay findable.
     */
    public final void putCached(String k,String v)
    {
        if(cache==null) return;
        for(int i=0;i<cache.length;i++)
        {
            if(cache[i][0]==null)
            {
                cache[i][0]=k;
                cache[i][1]=v;
                cache[(i+1)%cache.length][0]=null;
                break;
            }
        }
    }
}
