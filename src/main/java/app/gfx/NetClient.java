/*
 * Speaks a length-prefixed request/reply protocol over one socket held in static fields, so every
 * NetClient instance shares the same connection, writer and last reply. connect opens the socket
 * and sends a login packet. addLong, addFlag and addValue queue arguments, and the next
 * sendRequest or sendValues wraps them behind its own header. Every send then blocks in
 * receivePacket for one reply, whose code and status decide success. The read methods parse fields
 * of that last reply at fixed offsets, stepping between entries by the value count of the last
 * accepted sendValues.
 */
package app.gfx;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

 public class NetClient {

     private static StreamConnection connection = null;
     private static DataInputStream input = null;
     private static DataOutputStream output = null;
     private static DataWriter writer = null;
     private static ByteReader reader = null;
     private static byte[] buffer = null;
     private static byte argCount = 0;
     private static byte flagCount = 0;
     private static byte valueCount = 0;
     /**
      * Per-entry count of longs in replies, copied from valueCount when sendValues succeeds;
      * readName and readLong use it to step from one entry to the next.
      */
     private static byte entrySize = 0;
     /**
      * Indices queued by addValue; valueCount is the next free slot, and the array has room for
      * 10.
      */
     private static byte[] values = new byte[10];
     private static int replyCode = 0;
     private static int replyStatus = 0;

     public NetClient() {
     }

     /**
      * Succeeds only when the reply carries code 257 and status 1, and then all queued-argument
      * counters start from zero. Any exception, a refused permission included, closes whatever was
      * opened and returns false.
      */
     public boolean connect(String name, int id, String tag, String host, int port) {
         boolean ok = false;
         try {
             connection = (StreamConnection)Connector.open("socket://" + host + ":" + port, Connector.READ_WRITE, true);
             input = new DataInputStream(connection.openInputStream());
             output = new DataOutputStream(connection.openOutputStream());
             writer = new DataWriter();

             writer.resetWithShort(256);
             writer.writeString(name, 12);
             writer.writeShort(((short)id));
             writer.writeString(tag, 4);
             this.sendPacket();
             if(NetClient.receivePacket() && replyCode == 257 && replyStatus == 1) {
                 NetClient.argCount = 0;
                 NetClient.flagCount = 0;
                 NetClient.valueCount = 0;
                 NetClient.entrySize = 0;
                 ok = true;
             }
         }
         catch(SecurityException e) {
             this.closeStreams();
         }
         catch(Exception e) {
             this.closeStreams();
         }

         return ok;
     }

     public boolean disconnect() {
         return this.closeStreams();
     }

     /**
      * The bytes already in writer are the arguments queued by addLong since the last send. They
      * are taken out first, the writer is restarted with the header, and they are appended after
      * argCount, so addLong must run between the previous send and this one. argCount is cleared
      * whatever the reply, as the queued arguments are taken either way.
      */
     public boolean sendRequest(String name, int reqIdx, int time) {
         boolean ok = false;
         NetClient.buffer = writer.toByteArray();
         writer.resetWithShort(258);
         writer.writeString(name, 30);
         writer.writeByte(((byte)reqIdx));
         writer.writeByte(((byte)time));
         writer.writeByte(NetClient.argCount);
         writer.writeBytes(NetClient.buffer);
         NetClient.buffer = null;
         this.sendPacket();
         if(NetClient.receivePacket() && replyCode == 259 && replyStatus == 1) {
             ok = true;
         }
         NetClient.argCount = 0;

         return ok;
     }

     /**
      * A reqIdx of 10 or more is skipped silently; otherwise the index and the long go into the
      * shared writer and are counted for sendRequest.
      */
     public NetClient addLong(int reqIdx, long time) {
         if(reqIdx < 10) {
             writer.writeByte(((byte)reqIdx));
             writer.writeLong(time);
             ++NetClient.argCount;
         }

         return this;
     }

     /**
      * Body order is flagCount, the flag pairs queued by addFlag (taken out of the writer as in
      * sendRequest), valueCount, the queued value indices, then the four bytes. Success needs code
      * 273 and status 1, and it also fixes entrySize for later reads. The queued flags and values
      * are cleared whatever the reply.
      */
     public boolean sendValues(int f1, int f2, int f3, int f4) {
         boolean ok = false;
         NetClient.buffer = writer.toByteArray();
         writer.resetWithShort(272);
         writer.writeByte(NetClient.flagCount);
         writer.writeBytes(NetClient.buffer);
         NetClient.buffer = null;
         writer.writeByte(NetClient.valueCount);
         writer.writeBytesRange(NetClient.values, 0, NetClient.valueCount);
         writer.writeByte(((byte)f1));
         writer.writeByte(((byte)f2));
         writer.writeByte(((byte)f3));
         writer.writeByte(((byte)f4));
         this.sendPacket();
         if(NetClient.receivePacket() && replyCode == 273 && replyStatus == 1) {
             NetClient.entrySize = NetClient.valueCount;
             ok = true;
         }
         NetClient.flagCount = 0;
         NetClient.valueCount = 0;

         return ok;
     }

     public boolean sendLabel(byte index, String label) {
         boolean ok = false;
         writer.resetWithShort(336);
         writer.writeByte(index);
         writer.writeString(label, 12);
         this.sendPacket();
         if(NetClient.receivePacket() && replyCode == 337 && replyStatus == 1) {
             ok = true;
         }

         return ok;
     }

     /**
      * Reply data follows the two-byte code and one-byte status, so payload offset 3 is the first
      * data byte.
      */
     public byte readByte() {
         return NetClient.reader.readByteAt(3);
     }

     public NetClient addFlag(int reqIdx, int flag) {
         if(reqIdx < 10 && (flag == 0 || flag == 1)) {
             writer.writeByte(((byte)reqIdx));
             writer.writeByte(((byte)flag));
             ++NetClient.flagCount;
         }

         return this;
     }

     public NetClient addValue(int index) {
         if(index < 10) {
             NetClient.values[NetClient.valueCount] = ((byte)index);
             ++NetClient.valueCount;
         }

         return this;
     }

     public int readInt() {
         return NetClient.reader.readIntAt(3);
     }

     public int readSize() {
         return NetClient.reader.readByteAt(8);
     }

     /**
      * Entries start at payload offset 9, and each takes 35 bytes plus 8 per long. With entrySize
      * 2 the stride is 51, so the 30-character name of entry 1 starts at 60.
      */
     public String readName(int index) {
         return NetClient.reader.readString(9 + index * (35 + NetClient.entrySize * 8), 30);
     }

     /**
      * Longs follow the 35-byte entry head, so with entrySize 2, readLong(1, 1) reads at 9 + 51 +
      * 35 + 8 = 103.
      */
     public long readLong(int index, int reqIdx) {
         return NetClient.reader.readLongAt(9 + index * (35 + NetClient.entrySize * 8) + 35 + reqIdx * 8);
     }

     /**
      * Closes input, output, then the socket, nulling each so a repeat call does nothing; an
      * exception returns false and leaves the later fields set. writer is dropped too, so sends
      * need a new connect.
      */
     private boolean closeStreams() {
         try {
             if(input != null) {
                 input.close();
                 input = null;
             }

             if(output != null) {
                 output.close();
                 output = null;
             }

             if(connection != null) {
                 connection.close();
                 connection = null;
             }

             if(writer != null) {
                 writer = null;
             }

             System.gc();
             return true;
         }
         catch(Exception e) {
             return false;
         }
     }

     /**
      * Everything written since the last reset becomes the body. Write failures are swallowed, so
      * the caller learns of them only when receivePacket fails.
      */
     public void sendPacket() {
         try {
             NetClient.buffer = writer.toByteArray();
             writer.reset();

             // little-endian length prefix that counts its own two bytes
             int packetLength = NetClient.buffer.length + 2;
             // A 10-byte body gives length 12, sent as bytes 12 and 0.
             byte[] packet = new byte[packetLength];
             packet[0] = ((byte)(packetLength >>> 0 & 255));
             packet[1] = ((byte)(packetLength >>> 8 & 255));
             System.arraycopy(NetClient.buffer, 0, packet, 2, NetClient.buffer.length);
             output.write(packet, 0, packetLength);
             output.flush();
             NetClient.buffer = null;
             packet = null;
         }
         catch(Exception e) {
         }
     }

     /**
      * Sleeps in 200 ms steps while no input stream exists. Once one does, it reads the two-byte
      * little-endian total length into a 1024-byte buffer. Lengths below 2 or above 1024 return
      * false; otherwise the rest of the packet is read in full, the payload replaces reader and its
      * code and status are stored. Any exception also returns false.
      */
     private static boolean receivePacket() {
         boolean ok = false;
         try {
             while (true) {
                 if (input != null) {
                         byte[] raw = new byte[1024];
                         int headerSize = 2;
                         input.readFully(raw, 0, headerSize);
                         int packetLength = (raw[0] & 255) << 0 | (raw[1] & 255) << 8;
                         if (packetLength < headerSize || packetLength > raw.length) {
                             return ok;
                         }
                         input.readFully(raw, headerSize, packetLength - headerSize);
                         byte[] payload = new byte[packetLength - headerSize];
                         int k = 0;
                         while (k < payload.length) {
                             payload[k] = 0;
                             ++k;
                         }

                         System.arraycopy(raw, 2, payload, 0, payload.length);
                         reader = new ByteReader(payload);
                         replyCode = reader.readShortAt(0);
                         replyStatus = reader.readByteAt(2);
                         return true;
                 } else {
                     Thread.sleep(200);
                 }
             }
         }
         catch(Exception e) {

         }
         return ok;
     }
 }
