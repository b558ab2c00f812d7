/*
 * Drives a remote run over the one socket held by a Client. Init builds that Client and connects,
 * and each request method then writes the header, a function code and its arguments in a fixed
 * order and reads the reply back field by field. Replies carry no framing beyond their counts, so
 * every request method reads its whole reply, status included, before returning; otherwise the
 * next call would read leftover bytes as its own reply. Lists go as a count then items, and
 * strings and names as a byte length then bytes.
 */
package com.teltedor.csw.modelbase;

import com.teltedor.csw.modelbase.utils.Client;

import java.util.ArrayList;
import java.util.List;

/**
 * Client for a remote service where each request is the "VCR" header, a 4-byte function code, then
 * the arguments, and the reply ends with a status int where 0 means success. Strings go as their
 * length in bytes followed by those bytes. Methods return 0 on success or a negative number that
 * tells which step failed.
 */
public class Modelbase {
    private String HEADER = "VCR";

    /**
     * The second field of each request; the service picks the argument and reply layout from it,
     * so each method pairs one code with one fixed read sequence.
     */
    private Integer FUNC_Start = 1001;
    private Integer FUNC_Pause = 1002;
    private Integer FUNC_Continue = 1003;
    private Integer FUNC_Step = 1004;
    private Integer FUNC_Stop = 1005;
    private Integer FUNC_Check = 1006;
    private Integer FUNC_GetStates = 1011;
    private Integer FUNC_SetStates = 1012;
    private Integer FUNC_ClearStates = 1013;
    private Integer FUNC_GetRNames = 1014;
    private Integer FUNC_GetWNames = 1015;
    private Integer FUNC_GetErrorCode = 1018;
    private Integer FUNC_SetStatesV = 1019;
    private Integer FUNC_StartEx = 1021;

    /**
     * Defaults used by the no-argument Init; the other overloads overwrite them, and the Client
     * built there keeps them for later reconnects.
     */
    private String host = "127.0.0.1";
    private int port = 10011;

    private Client client;

    /**
     * Init must run before any request method, because client stays null until then. Only the
     * socket is opened; no Check request is sent, unlike Connect. Both Client.Connect failures (-1
     * unknown host, -2 I/O) become -1.
     */
    public int Init(){
        client = new Client(host, port);
        int res = client.Connect();
        if (res != 0) return -1;
        return 0;
    }

    public int Init(String host){
        this.host = host;
        client = new Client(host, port);
        int res = client.Connect();
        if (res != 0) return -1;
        return 0;
    }

    public int Init(String host, int port){
        this.host = host;
        this.port = port;
        client = new Client(host, port);
        int res = client.Connect();
        if (res != 0) return -1;
        return 0;
    }

    /**
     * Reopens the socket; the Check request must come back with status 0. A failed reconnect gives
     * -1, and a failed send of the code and a nonzero reply both give -2.
     */
    public int Connect(){
        // Reuses the Client from Init; Client.Connect closes the old socket first, so any unread
        // bytes from an earlier reply are dropped with it.
        int res = client.Connect();
        if (res != 0) { return -1; }
        res = client.SendString(HEADER);
        if (res != 0) { return -1; }
        res = client.SendInt(FUNC_Check);
        if (res != 0) { return -2; }
        res = client.ReceiveInt();
        if (res != 0) { return -2; }
        return 0;
    }

    public int GetCommandRunState(){
        return -999;
    }

    public int CaptureStart(){
       return -999;
    }

    public int CaptureEnd(){
        return -999;
    }

    public int Start(String projectPath) {
        int res = client.SendString(HEADER);
        if (res != 0) { return -1; }
        res = client.SendInt(FUNC_Start);
        if (res != 0) { return -2; }
        // The length comes from the same getBytes call SendString uses, so prefix and payload
        // agree even for non-ASCII text, where String.length() would not; "C:/a" sends 4 then four
        // bytes.
        res = client.SendInt(projectPath.getBytes().length);
        if (res != 0) { return -3; }
        res = client.SendString(projectPath);
        if (res != 0) { return -4; }
        res = client.ReceiveInt();
        if (res != 0) { return -5; }
        return 0;
    }

    /**
     * Same as Start with a second length-prefixed path after the first; each write step has its
     * own code, -1 to -6, and -7 means a nonzero status.
     */
    public int StartEx(String projectPath ,String oscPath ){
        int res = client.SendString(HEADER);
        if (res != 0) { return -1; }
        res = client.SendInt(FUNC_StartEx);
        if (res != 0) { return -2; }
        res = client.SendInt(projectPath.getBytes().length);
        if (res != 0) { return -3; }
        res = client.SendString(projectPath);
        if (res != 0) { return -4; }
        res = client.SendInt(oscPath.getBytes().length);
        if (res != 0) { return -5; }
        res = client.SendString(oscPath);
        if (res != 0) { return -6; }
        res = client.ReceiveInt();
        if (res != 0) { return -7; }
        return 0;
    }

    /**
     * Continue and Stop have the same shape with their own codes; a failed code write and a
     * nonzero status both give -2.
     */
    public int Pause(){
        int res = client.SendString(HEADER);
        if (res != 0) { return -1; }
        res = client.SendInt(FUNC_Pause);
        if (res != 0) { return -2; }
        res = client.ReceiveInt();
        if (res != 0) { return -2; }
        return 0;
    }

    public int Continue(){
        int res = client.SendString(HEADER);
        if (res != 0) { return -1; }
        res = client.SendInt(FUNC_Continue);
        if (res != 0) { return -2; }
        res = client.ReceiveInt();
        if (res != 0) { return -2; }
        return 0;
    }

    public int Step(int stepNum){
        int res = client.SendString(HEADER);
        if (res != 0) { return -1; }
        res = client.SendInt(FUNC_Step);
        if (res != 0) { return -2; }
        // The step count goes as a bare int with no length prefix.
        res = client.SendInt(stepNum);
        if (res != 0) { return -3; }
        res = client.ReceiveInt();
        if (res != 0) { return -4; }
        return 0;
    }

    public int Stop(){
        int res = client.SendString(HEADER);
        if (res != 0) { return -1; }
        res = client.SendInt(FUNC_Stop);
        if (res != 0) { return -2; }
        res = client.ReceiveInt();
        if (res != 0) { return -2; }
        return 0;
    }

    /**
     * The reply is the service's last error code, then the status; -3 means the status was nonzero.
     */
    public int GetLastErrorCode(){
        int res = client.SendString(HEADER);
        if (res != 0) { return -1; }
        res = client.SendInt(FUNC_GetErrorCode);
        if (res != 0) { return -2; }
        // Both ints are read before anything is checked, so the status never stays behind in the
        // stream.
        int errorCode = client.ReceiveInt();
        res = client.ReceiveInt();
        if (res != 0) { return -3; }
        return errorCode;
    }

    /**
     * Returns null if the header, code or count write fails or the final status is nonzero. Keys
     * ["x","yz"] send count 2, then 1,"x",2,"yz"; a reply of 2, 1.5, 3.0, 0 gives [1.5, 3.0].
     */
    public List<Double> GetValues(List<String> keys){
        List<Double> values = new ArrayList<Double>();

        int res = client.SendString(HEADER);
        if (res != 0) { return null; }
        res = client.SendInt(FUNC_GetStates);
        if (res != 0) { return null; }
        res = client.SendInt(keys.size());
        if (res != 0) { return null; }
        for (String key : keys) {
            res = client.SendInt(key.getBytes().length);
            res = client.SendString(key);
        }
        // The loop runs on the count from the reply, not on keys.size(), so it reads exactly as
        // many doubles as the service sent.
        int len = client.ReceiveInt();
        for (int i=0; i<len; i++){
            values.add(client.ReceiveDouble());
            System.out.println("values.get("+i+") : "+values.get(i));
        }
        res = client.ReceiveInt();
        if (res != 0) { return null; }
        return values;
    }

    /**
     * The size check runs before any byte is written, so a mismatch (-3) leaves the stream
     * untouched. All keys go first, then all values in the same order, so the two lists match by
     * position.
     */
    public int SetValues(List<String> keys, List<Double> values){
        int sendLen = keys.size();
        int valueLen = values.size();
        if (valueLen != sendLen) return -3;
        int res = client.SendString(HEADER);
        if (res != 0) { return -1; }
        res = client.SendInt(FUNC_SetStates);
        if (res != 0) { return -2; }
        res = client.SendInt(sendLen);
        if (res != 0) { return -4; }
        for (String key : keys) {
            res = client.SendInt(key.getBytes().length);
            res = client.SendString(key);
            if (res != 0) { return -5; }
        }
        for (Double value : values) {
            res = client.SendDouble(value);
            if (res != 0) { return -6; }
        }
        res = client.ReceiveInt();
        if (res != 0) { return -7; }
        return 0;
    }

    /**
     * One-key GetStates request. A reply of 1, 2.5, 0 gives 2.5; any other count or a nonzero
     * status gives null.
     */
    public Double GetValue(String key){
        int res = client.SendString(HEADER);
        if (res != 0) { return null; }
        res = client.SendInt(FUNC_GetStates);
        if (res != 0) { return null; }
        res = client.SendInt(1);
        if (res != 0) { return null; }
        res = client.SendInt(key.getBytes().length);
        res = client.SendString(key);
        int len = client.ReceiveInt();
        // Every announced double and the status are read even when the count is wrong, so the
        // next reply starts where ReceiveInt expects it.
        Double value = null;
        for (int i=0; i<len; i++){
            value = client.ReceiveDouble();
        }
        res = client.ReceiveInt();
        if (len != 1) return null;
        if (res != 0) { return null; }
        return value;
    }

    /**
     * The key comes before the count here, the reverse of SetValues, so the failure codes run -4
     * then -3.
     */
    public int SetValue(String key, Double value){
        int res = client.SendString(HEADER);
        if (res != 0) { return -1; }
        res = client.SendInt(FUNC_SetStatesV);
        if (res != 0) { return -2; }
        res = client.SendInt(key.getBytes().length);
        res = client.SendString(key);
        if (res != 0) { return -4; }
        res = client.SendInt(1);
        if (res != 0) { return -3; }
        res = client.SendDouble(value);
        if (res != 0) { return -5; }
        res = client.ReceiveInt();
        if (res != 0) { return -7; }
        return 0;
    }

    /**
     * Sends only a count and length-prefixed keys, with no values; -3 is a key write failure and
     * -4 a nonzero status.
     */
    public int ClearValues(List<String> keys){
        int res = client.SendString(HEADER);
        if (res != 0) { return -1; }
        res = client.SendInt(FUNC_ClearStates);
        if (res != 0) { return -2;}
        int sendLen = keys.size();
        res = client.SendInt(sendLen);
        for (String key : keys) {
            res = client.SendInt(key.getBytes().length);
            res = client.SendString(key);
            if (res != 0) { return -3; }
        }
        res = client.ReceiveInt();
        if (res != 0){return -4;}
        return 0;
    }

    /**
     * Returns a list, not null, even on a failed header or code write. The final status is read
     * only to keep the stream aligned. An entry can be null if ReceiveString fails.
     */
    public List<String> GetWritableNames(String projectPath){
        List<String> writeNames = new ArrayList<String>();
        int res = client.SendString(HEADER);
        if (res != 0) { return writeNames;  }
        res = client.SendInt(FUNC_GetWNames);
        if (res != 0) { return writeNames;  }
        res = client.SendInt(projectPath.getBytes().length);
        res = client.SendString(projectPath);
        int recvLen = client.ReceiveInt();
        for (int i=0; i<recvLen; i++){
            writeNames.add(client.ReceiveString());}
        res = client.ReceiveInt();
        return writeNames;
    }

    /**
     * Same flow as GetWritableNames with the readable-names code.
     */
    public List<String> GetReadableNames(String projectPath){
        List<String> readNames = new ArrayList<String>();
        int res = client.SendString(HEADER);
        if (res != 0) { return readNames; }
        res = client.SendInt(FUNC_GetRNames);
        if (res != 0) { return readNames; }
        res = client.SendInt(projectPath.getBytes().length);
        res = client.SendString(projectPath);
        int recvLen = client.ReceiveInt();
        for (int i=0; i<recvLen; i++){
            readNames.add(client.ReceiveString());
        }
        res = client.ReceiveInt();
        return readNames;
    }

}
