/*
 * Receives a raw byte stream from a device over TCP on its own thread. It makes one connect
 * attempt, then loops: it reads whatever bytes are available, sleeps 5 ms when there are none, and
 * posts each batch to the Handler as a front or rear stream message chosen by the server port.
 * State changes go to the Handler as MESSAGE_STATE_CHANGE with the state in arg1, and a failure or
 * cancel() also posts a toast text. Connect() first closes any socket and buffers left from
 * before, and it reports a failure through connectionFailed(), which itself calls cancel().
 */
package com.belronia.S_OBD.Util;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class S_OBD_TCPStream extends Thread
{
    private final String TAG = "S_OBD_WiFiStream";

    Handler mHandler = new Handler();
    Socket  mSock;

    BufferedInputStream receiveBuffer = null;
    BufferedWriter         sendBuffer = null;

    private String         serverIp;
    private int            serverPort;

    int                    mState;

    boolean disconnected = false;
    
    int      nDelay             = 0;

    public S_OBD_TCPStream(String ip, int port, Handler handler, int delay)
    {
        mHandler = handler;
        serverIp = ip;
        serverPort = port;
        // Only 0, 160, 200, 500 and 1000 are kept; any other value, such as 300, becomes 200.
        if (delay == 0   || delay == 500 
            || delay == 200   || delay == 160 
            || delay == 1000)
        {
            nDelay = delay;
        }
        else
        {
            nDelay = 200;
        }
        
        mState = S_OBD_ConnectUtil.STATE_STREAM_WIFI_NONE;
    }

    public void cancel()
    {
        try
        {
            // The thread is interrupted unless it is both not alive and already interrupted.
            if (isAlive() || !isInterrupted())
            {
                this.interrupt();
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            if (receiveBuffer != null)
            {
                receiveBuffer.close();
                receiveBuffer = null;
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            if (sendBuffer != null)
            {
                sendBuffer.close();
                sendBuffer = null;
            }
        }
        catch (Exception e)
        {
        }

        // Only input is shut down here; closing the socket below also closes its output.
        try
        {
            if (mSock != null)
            {
                mSock.shutdownInput();
            }
        }
        catch (IOException e)
        {
        }

        try
        {
            if ((mSock != null) && !mSock.isClosed())
            {
                if (!mSock.isClosed())
                {
                    mSock.close();
                }
            }
        }
        catch (Exception e)
        {
        }

        // As in S_OBD_TCP, the disconnect state and toast are posted on every call, including
        // calls from connectionFailed().
        setState(S_OBD_ConnectUtil.STATE_STREAM_WIFI_DISCONNECT);

        Message msg = mHandler.obtainMessage(S_OBD_ConnectUtil.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString("toast", "장치와의 연결이 해제되었습니다.");
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Every failure path calls connectionFailed() and interrupts this thread before returning
     * false. A failure to close an earlier socket or buffer counts as a connect failure.
     */
    private Boolean Connect()
    {
        setState(S_OBD_ConnectUtil.STATE_STREAM_WIFI_CONNECTING);

        try
        {
            if (mSock != null)
            {
                mSock.close();
            }
        }
        catch (Exception e)
        {
            try
            {
                S_OBD_Log.Log(TAG, "Connect Socket => " , e.getMessage());
                mSock = null;

                connectionFailed();
                this.interrupt();

                return false;
            }
            catch (Exception ex)
            {
                S_OBD_Log.Log(TAG, "Connect => " , ex.getMessage());
                connectionFailed();
                this.interrupt();
                
                return false;
            }
        }

        try
        {
            if (receiveBuffer != null)
            {
                receiveBuffer.close();
            }
        }
        catch (Exception e)
        {
            try
            {
                S_OBD_Log.Log(TAG, "Connect Receive Buffer => " , e.getMessage());
                receiveBuffer = null;

                connectionFailed();
                this.interrupt();
                
                return false;
            }
            catch (Exception ex)
            {
                S_OBD_Log.Log(TAG, "Connect => " , ex.getMessage());
                connectionFailed();
                this.interrupt();
                
                return false;
            }
        }

        try
        {
            if (sendBuffer != null)
            {
                sendBuffer.close();
            }
        }
        catch (Exception e)
        {
            try
            {
                S_OBD_Log.Log(TAG, "Connect Send Buffer => " , e.getMessage());
                sendBuffer = null;

                connectionFailed();
                this.interrupt();
                
                return false;
            }
            catch (Exception ex)
            {
                S_OBD_Log.Log(TAG, "Connect => " , ex.getMessage());
                connectionFailed();
                this.interrupt();
                
                return false;
            }
        }

        try
        {
            // This constructor blocks until it connects or fails, with no explicit timeout, unlike
            // the 30-second connect in S_OBD_TCP.
            mSock = new Socket(serverIp , serverPort);
            
            Build.MODEL.toLowerCase();
            
            receiveBuffer = new BufferedInputStream(mSock.getInputStream());
            sendBuffer = new BufferedWriter(new OutputStreamWriter(mSock.getOutputStream()));
        }
        catch (Exception e)
        {
            S_OBD_Log.Log(TAG, "Connect => " , e.getMessage());
            connectionFailed();
            this.interrupt();
            
            return false;
        }

        setState(S_OBD_ConnectUtil.STATE_STREAM_WIFI_CONNECTED);

        return true;
    }

    @Override
    public void run()
    {
        // The first read may use this 25 KB array. After each dispatch nResult is set to null, so
        // later reads allocate max(readLen, 4096) bytes.
        byte[] nResult = new byte[1024 * 25];
        // If Connect() fails, it has already reported the failure, and run() simply ends.
        if (Connect())
        {
            while (!isInterrupted() && mSock != null && receiveBuffer != null 
                    && sendBuffer != null) 
            {
                try
                {
                    int readLen = 0;

                    readLen = mSock.getInputStream().available();
                    
                    if (readLen > 0) 
                    {
                        // A fresh buffer is needed because the previous one was handed to the handler
                        if (nResult == null || readLen > 1024 * 4)
                        {
                            // For example, if 100 bytes are available on the first pass, the 25 KB
                            // array is kept; on later passes, 100 bytes allocate 4096 and 5000
                            // bytes allocate 5000.
                            nResult = new byte[Math.max(readLen, 1024 * 4)];
                        }

                        Log.e("prientHex" , "Len => " + readLen);
                        // readLen becomes the count actually read, which the handler gets in arg1;
                        // the array may be longer than that count.
                        readLen = mSock.getInputStream().read(nResult);
                                
                        if ((nResult != null) && (nResult.length != 0)) 
                        {
                            // Port 20001 carries video, port 20002 carries audio
                            if (serverPort == S_OBD_ConnectUtil.WIFI_FRONT_STREAM_PORT)
                            {
                                // The whole array goes out as obj. On a port that is neither
                                // stream port, nothing is posted, though the bytes are still
                                // consumed.
                                mHandler.obtainMessage(S_OBD_ConnectUtil.MESSAGE_FRONT_STREAM_READ, readLen, -1, nResult).sendToTarget();
                            }
                            else if (serverPort == S_OBD_ConnectUtil.WIFI_REAR_STREAM_PORT)
                            {
                                mHandler.obtainMessage(S_OBD_ConnectUtil.MESSAGE_REAR_STREAM_READ, readLen, -1, nResult).sendToTarget();
                            }
                            
                            if(readLen > 1024 * 4)
                            {
                                nResult = new byte[1024 * 4];
                            }
                            nResult = null;
                        }
                        nResult = null;
                    }
                    else 
                    {
                        // When nothing is available, the loop polls every 5 ms.
                        Thread.sleep(5);    
                    }   
                }
                catch (InterruptedException e)
                {
                }
                catch (Exception e)
                {
                    // A socket error ends the stream and reports it, as cancel() does.
                    cancel();
                }
            }
        }
    }

    private void setState(int state)
    {
        mState = state;
        mHandler.obtainMessage(S_OBD_ConnectUtil.MESSAGE_STATE_CHANGE, mState, -1)
                .sendToTarget();
    }

    /**
     * Posts CONNECT_FAIL with a toast, then cancel() adds DISCONNECT and a second toast.
     */
    private void connectionFailed()
    {
        setState(S_OBD_ConnectUtil.STATE_STREAM_WIFI_CONNECT_FAIL);

        Message msg = mHandler.obtainMessage(S_OBD_ConnectUtil.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString("toast",
                "장치와의 연결에 실패하였습니다.");
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        S_OBD_TCPStream.this.cancel();
    }

    public static final String intToIpAddress(int ipAddress)
    {
        // Uses the same byte order as S_OBD_TCP.intToIpAddress, with the lowest byte first.
        return String.format("%d.%d.%d.%d", (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
    }

}
