/*
 * Checks how ClientManager turns a server reply into its last result code and a Japanese message.
 * setUp puts a fresh ClientManager_impl into the static sInstance, so the static getters read that
 * instance. respond() builds a SessionChangeCodeGet request, fills in what the transport would,
 * and passes it to onServerResponse. Before any response, the result counts as failure and the
 * message reports that no request was made.
 */
package com.zenvito.lagclient.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zenvito.lagclient.spec.RequestResponse;
import com.zenvito.lagclient.spec.SessionChangeCodeGet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClientManagerTest {
    private ClientManager_impl mManager;

    @Before
    public void setUp() throws Exception {
        // A fresh manager, as at the start of the app.
        mManager = new ClientManager_impl();
        // The static getters are expected to read this field; replacing it gives each test an
        // empty last result.
        Field f = ClientManager.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, mManager);
    }

    /** What the transport leaves in a request: the HTTP status and, for 200, the body. */
    private void respond(int http, String body) {
        RequestResponse rr = new SessionChangeCodeGet(RuntimeEnvironment.getApplication(), "sid01");
        // Every request carries error code 22; only the client-side failures below (bad HTTP
        // status, unparseable JSON) lead to messages that do not come from a result_code.
        rr.setErrorCode(22);
        rr.setHttpResponseCode(http);
        // A null body leaves the body unset, as for a reply that is not 200.
        if (body != null) {
            rr.setResponseBody(body);
        }
        mManager.onServerResponse(rr);
    }

    @Test
    public void messagesFollowTheLastResult() {
        assertFalse(ClientManager.isLastResultSuccess());
        assertEquals("未リクエスト", ClientManager.getLastResultMessage());

        // A parsed result_code becomes the last code even when it is not 0, and it chooses the
        // message.
        respond(200, "{\"result_code\":3001}");
        assertEquals(3001, ClientManager.getLastResultCode());
        assertEquals("機種変更の間隔がみじかすぎます", ClientManager.getLastResultMessage());

        // result_code 0 counts as success.
        respond(200, "{\"result_code\":0,\"change_code\":\"ABCDEFGH12345678\"}");
        assertTrue(ClientManager.isLastResultSuccess());
        assertEquals("成功", ClientManager.getLastResultMessage());
    }

    @Test
    public void clientSideFailuresUseTheErrorCode() {
        // A status that is not 200 gives code -1 and a message that carries the HTTP status, here
        // 503.
        respond(503, null);
        assertEquals(-1, ClientManager.getLastResultCode());
        assertEquals("レスポンス不完全 (503)", ClientManager.getLastResultMessage());

        // A body that is not valid JSON gives the parse-failure message instead of a server code.
        respond(200, "{not json");
        assertEquals("JSON のパースに失敗", ClientManager.getLastResultMessage());

        respond(200, "{\"result_code\":1002}");
        // getLastResultMessageOfPin has its own messages for result codes; for 1002 it reports
        // that the PIN has expired.
        assertEquals("PIN の有効期限が切れています", ClientManager.getLastResultMessageOfPin(0, 0));
    }
}
