/*
 * Wraps one TCP socket, turning strings, ints and doubles into raw bytes on its output stream and
 * back from its input stream. Connect must run before any send or receive, since the streams stay
 * null until it does, and it may be called again to replace the socket. Sends and receives catch
 * IOException and return a value instead: -1 from a failed send, -1 from ReceiveInt, null from the
 * string, float and double readers. Sends add no framing of their own, so callers write any length
 * prefixes.
 */
package com.teltedor.csw.modelbase.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class Client {
    private String host;
    private int port;
    private Socket socket = null;
    private OutputStream os=null;
    private InputStream is=null;
    private DataInputStream dis=null;
    private DataOutputStream dos=null;

    public Client(String host, int port){
        this.host=host;
        this.port=port;
    }

    /**
     * The -1 and -2 codes separate a host that can't be resolved from other I/O failures.
     */
    public int Connect(){
        try {
            if (socket != null) socket.close();
            socket = new Socket(this.host, this.port); //新建一个连接
            os = socket.getOutputStream();
            is = socket.getInputStream();
            dos = new DataOutputStream(os);
            // DataInputStream adds no buffer of its own, so ReceiveString reading is directly and
            // the other readers going through dis share one byte position.
            dis = new DataInputStream(is);
            return 0;
        }catch (UnknownHostException e) {
            System.out.println("创建socket连接UnknownHost异常"+e);
            return -1;
        } catch (IOException ex) {
            System.out.println("创建socket连接IO异常"+ex);
            return -2;
        }
    }

    /**
     * Writes getBytes in the platform charset with no length or terminator; a caller's length
     * prefix must come from the same call to match.
     */
    public int SendString(String msg){
        try {
            os.write(msg.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Uses the same HexUtil flag as ReceiveInt, so both directions convert ints alike.
     */
    public int SendInt(Integer data){
        try {
            os.write(HexUtil.intToBytes(data,false));
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    public int SendDouble(Double value){
        try {
            os.write(HexUtil.doubleToByteArray(value,false));
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    public int SendBytes(byte[] bytes){
        try {
            os.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * readFully blocks until all 4 bytes arrive; an early end of stream also returns -1, which
     * callers read as a nonzero status or as a count that skips their loops.
     */
    public int ReceiveInt(){
        try {
            byte[] intBytes=new byte[4];
            dis.readFully(intBytes);
            return HexUtil.BytesToInt(intBytes,false);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Reads an int length, then that many bytes in chunks of at most 8192, since one read may
     * return fewer bytes than asked; a length of 10000 takes reads of 8192 then 1808. A negative
     * length, including ReceiveInt's -1, gives null; an early end of stream returns the bytes read
     * so far.
     */
    public String ReceiveString(){
        try {
            int strLen = ReceiveInt();
            if (strLen < 0) {
                return null;
            }
            byte[] chunk = new byte[8192];
            // Capacity is capped at the chunk size, so a short string gets a small buffer and a
            // huge announced length doesn't allocate up front.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(strLen, chunk.length));
            int remaining = strLen;
            while (remaining > 0) {
                int n = is.read(chunk, 0, Math.min(chunk.length, remaining));
                if (n < 0) {
                    break;
                }
                buffer.write(chunk, 0, n);
                remaining -= n;
            }
            return new String(buffer.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String ReceiveByteToString(){
        try {
            is.read(null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Float ReceiveFloat(){
        try {
            byte[] floatBytes=new byte[8];
            dis.readFully(floatBytes);
            return HexUtil.byteArrayToFloat(floatBytes,false);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads exactly 8 bytes; on failure the null goes back to the caller, and GetValues adds it to
     * its list as is.
     */
    public Double ReceiveDouble(){
        try {
            byte[] doubleBytes=new byte[8];
            dis.readFully(doubleBytes);
            return HexUtil.byteArrayToDouble(doubleBytes,false);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
