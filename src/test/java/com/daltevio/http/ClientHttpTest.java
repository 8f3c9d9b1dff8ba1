/*
 * Checks ClientHttp's requests against the local backend: a login post whose reply UserParser
 * reads, and signed GET and POST calls the backend accepts only with the logged-in user's token.
 * Every request reports to the shared callBack, which stores the reply body, or "failure" on a
 * transport error. send clears that field, runs the request, polls until the field is set and
 * parses the result as JSON, so a transport failure surfaces as a JSON parse exception.
 */
package com.daltevio.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.daltevio.AppTestCase;
import com.daltevio.application.InitApplication;
import com.daltevio.backend.Account;
import com.daltevio.backend.Reply;
import com.daltevio.model.Param;
import com.daltevio.model.User;
import com.daltevio.parser.UserParser;
import com.daltevio.util.MD5Util;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;

public class ClientHttpTest extends AppTestCase {

	private String reply;

	private final RequestCallBack<String> callBack = new RequestCallBack<String>() {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			reply = responseInfo.result;
		}

		@Override
		public void onFailure(HttpException e, String msg) {
			reply = "failure";
		}
	};

	/**
	 * reply is cleared first because callBack is shared, so a previous reply would otherwise end
	 * the wait at once.
	 */
	private JSONObject send(Runnable request) throws Exception {
		reply = null;
		request.run();
		waitFor(() -> reply != null);
		return new JSONObject(reply);
	}

	private ClientHttp http() {
		return ClientHttp.getInstance(InitApplication.getInstance());
	}

	/**
	 * The "site" route logs in: error_no 1 carries the user data, -2 means an unknown account and
	 * -3 a wrong password. The wrong-password case logs in by phone number.
	 */
	@Test
	public void loginReplyIsReadByUserParser() throws Exception {
		Account coach = newCoach();
		RequestParams params = new RequestParams();
		params.addBodyParameter("account", coach.account);
		params.addBodyParameter("password", MD5Util.getMD5String("123456"));
		JSONObject obj = send(() -> http().post("site", params, callBack));

		assertEquals(1, obj.getInt("error_no"));
		User user = UserParser.parser(obj.getString("data"));
		assertEquals(coach.uid, user.getUserId());
		assertEquals(coach.token, user.getToken());
		assertEquals(coach.phone, user.getPhone());

		RequestParams unknown = new RequestParams();
		unknown.addBodyParameter("account", "nobody");
		unknown.addBodyParameter("password", MD5Util.getMD5String("123456"));
		assertEquals(-2, send(() -> http().post("site", unknown, callBack)).getInt("error_no"));
		RequestParams wrong = new RequestParams();
		wrong.addBodyParameter("account", coach.phone);
		wrong.addBodyParameter("password", MD5Util.getMD5String("654321"));
		assertEquals(-3, send(() -> http().post("site", wrong, callBack)).getInt("error_no"));
	}

	@Test
	public void signedCallsNeedTheUsersToken() throws Exception {
		// The echo route answers with the text parameter and the uid of the account the token
		// resolved to, which proves the token identifies this coach.
		server.signedRoute("Test/Echo", request -> Reply.ok(request.param("text") + "/" + request.getAccount().uid));
		Account coach = newCoach();
		User user = signIn(coach);

		JSONObject ok = send(() -> {
			ArrayList<Param> params = new ArrayList<Param>();
			// A space, non-ASCII characters and "&" check that parameter encoding survives the
			// round trip.
			params.add(new Param("text", "你好 a&b"));
			http().get("Test/Echo", params, callBack);
		});
		assertEquals(1, ok.getInt("error_no"));
		assertEquals("你好 a&b/" + coach.uid, ok.getString("data"));

		JSONObject posted = send(() -> {
			ArrayList<Param> params = new ArrayList<Param>();
			params.add(new Param("text", "post"));
			http().post("Test/Echo", params, callBack);
		});
		assertEquals("post/" + coach.uid, posted.getString("data"));

		// With a token the backend does not know, the reply is error_no -1 and carries no data
		// field.
		user.setToken("not-the-token");
		InitApplication.getInstance().setLoginUser(user);
		JSONObject refused = send(() -> http().get("Test/Echo", new ArrayList<Param>(), callBack));
		assertEquals(-1, refused.getInt("error_no"));
		assertNull(refused.optString("data", null));
	}
}
