/*
 * Downloads the first URL argument with an HTTP GET on a background thread and passes the body to
 * getListByDeserialization, which subclasses override because the base version returns null. When
 * done it reports one MessagesCode ordinal to the activity's handler. The code starts as
 * DOWNLOAD_ERROR and becomes IS_DOWNLOAD only when deserialization returns a list, or
 * NO_CONNECTION_UP when there is no connection. After reporting, onPostExecute_ calls the
 * StartActivityInterface if one was set.
 */
package info.independent.altoadige_per_tutti.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import info.independent.altoadige_per_tutti.models.StartActivityInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebRequestTask<MC> extends AsyncTask<String, String, List<MC>>
{
    public static enum MessagesCode {IS_DOWNLOAD,DOWNLOAD_ERROR,NO_CONNECTION_UP}
    /**
     * Receivers turn the int stored under DATA back into a constant with MessagesCodes[code]; for
     * example, 2 is NO_CONNECTION_UP. Reordering the constants changes these numbers.
     */
    public static MessagesCode[] MessagesCodes=MessagesCode.values();

    protected Context context;
    /**
     * This list is returned unchanged when no body could be read or there is no connection.
     */
    protected List<MC> list;
    protected Handler handlerActivity;
    private int messageCode;

    // loaded interface:
    private StartActivityInterface sai=null;

    public WebRequestTask(Context context, List<MC> list, Handler handlerActivity)
    {
        super();
        this.context=context;
        this.list=list;
        this.handlerActivity=handlerActivity;
    }

    @Override
    protected List<MC> doInBackground(String... uri)
    {
        messageCode=MessagesCode.DOWNLOAD_ERROR.ordinal();
        String responseString=null;
        List<MC> listTmp;

        if(Utility.isConnected(context))
        {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            try
            {
                response = httpclient.execute(new HttpGet(uri[0]));
                StatusLine statusLine = response.getStatusLine();
                if(statusLine.getStatusCode() == HttpStatus.SC_OK)
                {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();

                }
                else
                {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    // The exception is thrown inside the try, so the catch below handles it.
                    // responseString stays null and the old list is returned with DOWNLOAD_ERROR.
                    throw new IOException(statusLine.getReasonPhrase());
                }
            }

            catch (ClientProtocolException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Closes the connections, read through or not.
                httpclient.getConnectionManager().shutdown();
            }

            if(responseString==null)
                listTmp=list;
            else
            {
                // If the override returns null, the task result is null instead of the old list,
                // and the code stays DOWNLOAD_ERROR.
                listTmp=getListByDeserialization(responseString);
                if(listTmp!=null)
                    messageCode=MessagesCode.IS_DOWNLOAD.ordinal();
            }
        }
        else
        {
            messageCode=MessagesCode.NO_CONNECTION_UP.ordinal();
            listTmp=list;
        }

        return listTmp;

    }


    @Override
    protected void onPostExecute(List<MC> result)
    {
        super.onPostExecute(result);
        onPostExecute_();

        // destroy AsyncTask
        cancel(true);
    }

    /**
     * Runs after the result is delivered. An override replaces both the handler message and the
     * startActivity call.
     */
    protected void onPostExecute_()
    {
        sendMessage(handlerActivity, messageCode);
        if(sai!=null)
            sai.startActivity();
    }

    /**
     * With a null handler the message is built but never sent.
     */
    public static void sendMessage(Handler handler, int code)
    {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putInt("DATA", code);
        message.setData(data);
        if(handler!=null)
            handler.sendMessage(message);
    }

    // metodo di deserializzazione.
    protected List<MC> getListByDeserialization(String input)
    {
        return null;
    }

    // load interface for call startActivity
    public final void setStartActivityInterface(StartActivityInterface sai)
    {
        this.sai=sai;
    }
}
