/*
 * Holds the bit masks, type codes and limits shared across the package, together with the byte
 * encoding of addresses and sizes into buffers. The static block runs once, on first use of the
 * class. It may show a Quiz dialog and write its message to ReadMe1.txt in the working directory,
 * then derives MAX_NUMBER_BL and MAX_NUMBER_LENGTH. The read and write pairs advance and return a
 * buffer index, so calls chain along one array.
 */
package Sav.Processor;

import java.awt.Dialog;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class PN {
  static final String PN="Sav Processor";
  static final String VN="2.3";
  static final int SYMBOL=255;
  static final int SIGN=63;
  static final int INDEX=31;
  static final int GRADE=5;
  static final int ADDRESS=192;
  static final int VECTOR=128;
  static final int SEQUENCE=64;
  static final int TYPE=32;
  public static final int CONCEPTION=63;
  public static final int IDENTITY0=62;
  public static final int RELATION0=61;
  public static final int CLASS0=60;
  static final int NAME0=59;
  public static final int IDENTITY=58;
  public static final int RELATION=57;
  public static final int CLASS=56;
  public static final int NAME=55;
  public static final int LOWER_CONNECTION=55;
  static final int INTERNAL=54;
  public static final int STRING=53;
  public static final int NUMBER=52;
  public static final int SPECIFIC=51;
  public static final int ARITHMETICAL=50;
  public static final int NATURAL=49;
  public static final int CAPITAL=48;
  public static final int ARBITRARY1=47;
  public static final int ARBITRARY2=46;
  public static final int ARBITRARY3=45;
  public static final int ARBITRARY4=44;
  public static final int RUSSIAN_N=43;
  public static final int RUSSIAN_C=42;
  public static final int POWER=TYPE;
  public static final int UPPER_NOTATION=CLASS;
  public static int LOWER_NOTATION=RUSSIAN_C;
  static final String UN="Sample Customer";
  static final int RN=9909011;
  static final int dataBegin=32;
  static final int indexPower=32;
  /**
   * Equals 1<<shiftAddress; minPartition is half of it less one, 4095.
   */
  static final int blockLength=8192;
  static final int shiftAddress=13;
  static final int maxPartition=8190;
  static final int minPartition=blockLength/2-1;
  static int MAX_NUMBER_BL;
  static int MAX_NUMBER_LENGTH;
  public static final int MAX_NUMBER=(1<<30)-1;
  public static long MEMORY_MINIMUM=400000;
  public static long MEMORY_EXTENSION=2000000;
  public static long MEMORY_EXTENSION1=200000;
  // Global variables
  public static final Association aNull=new Association();
  static int tempNumber=0;
  static Trace freeTemp=new Trace (); // stack of free temp nodes

  static{
	boolean next=false;
	String about="";
	File aboutFile=new File(".","ReadMe1.txt");
	Calendar cal=Calendar.getInstance();
	int year=cal.get(Calendar.YEAR);
	int month=cal.get(Calendar.MONTH);
	if (year>2000||year==2000&&month>9) {
	  about= "Dear Sample Customer!"+'\012'+'\015'+"The Sav Processor 2.3"+
			 " is outdated."+'\012'+'\015'+
			 "PLEASE INSTALL A NEW VERSION."+'\012'+'\015'+" ";
	  next=true;
	}
	// Both steps run only when the calendar check sets next; a failed file write is swallowed so
	// class setup still finishes.
	if (next) {
	  Dialog winNum = new Quiz(PN+
	   "   Reminder", about, "Type registration number: ");
	  winNum.show();
	  winNum.dispose();
	}
	if (next) {
	  FileOutputStream fileOut;
	  DataOutputStream dataOut;
	  try
	  {
		fileOut=new FileOutputStream(aboutFile);
		dataOut=new DataOutputStream (fileOut);
		dataOut.writeBytes(about);
		dataOut.flush();
		dataOut.close();
	  }
	  catch (IOException ex){}
	}
	// MAX_NUMBER has 30 bits, so shifting by 5 leaves a nonzero value five times and MAX_NUMBER_BL
	// becomes 25.
	MAX_NUMBER_BL=0;
	// count GRADE-bit groups of MAX_NUMBER above its lowest group
	for (long mask=MAX_NUMBER; MAX_NUMBER_BL<=60 && (mask>>>=GRADE)!=0; )
	{
	  MAX_NUMBER_BL+=GRADE;
	}
	// 1073741823 has ten digits, giving 11.
	MAX_NUMBER_LENGTH=Integer.toString(MAX_NUMBER).length()+1;
  }

  static int readAddress(byte[] buff, int index, Int1 i)
  {
	int start=index;
	// Bits 0-4 come from the first byte, bits 5-12 from the second and bits 13-20 from the third;
	// the ADDRESS bits of the first byte are ignored.
	i.value=( buff[index++] & INDEX ) |
			(( buff[index++] & SYMBOL )<<GRADE ) |
			(( buff[index++] & SYMBOL )<<13 );
	// Flag 0x20 in the first byte, set by writeAddress, means a fourth byte holds bits 21-28.
	if (( buff[start] & 0x20 )!=0 ) {
	  i.value|=((buff[index++] & SYMBOL)<<21);
	}
	return index;
  }
  static int readSize(byte[] buff, int index, Int1 i)
  {
	int  start=index;
	i.value=buff[index++] & 127;
	// A negative first byte means its top bit is set, so a second byte supplies bits 7-14.
	if ( buff[start]< 0 )
	{
	  i.value|=((buff[index++] & SYMBOL )<<7);
	}
	return index;
  }
  static int writeAddress(int i, byte[] buff, int index)
  {
	int start=index;
	buff[index++]=(byte)(ADDRESS|(i&INDEX));
	buff[index++]=(byte)(i>>=GRADE);
	buff[index++]=(byte)(i>>=8);
	// what is left above bit 21 goes into a fourth byte
	if (i>(1<<8)-1)
	{
	  buff[start]|=0x20;
	  i>>=8;
	  buff[index++]=(byte)i;
	}
	return index;
  }
  static int writeSize(int i, byte[] buff, int index)
  {
	int start=index;
	buff[index++]=(byte)(i&127);
	// Example: 300 writes 172 (44 with 0x80) and 2, and readSize restores 44|2<<7 = 300.
	if (i>127)
	{
	  buff[start]|=0x80;
	  buff[index++]=(byte)(i>>7);
	}
	return index;
  }
}
