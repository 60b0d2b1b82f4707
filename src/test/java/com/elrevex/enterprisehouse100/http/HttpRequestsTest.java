package com.elrevex.enterprisehouse100.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elrevex.enterprisehouse100.StandIn;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.Prompt;
import com.elrevex.enterprisehouse100.bean.user.UserCompany;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.Request;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private JsonObject seedUser;

    private static final Type USER = new TypeToken<ResultResponse<UserInfo>>() {}.getType();
    private static final Type PROMPT = new TypeToken<ResultResponse<Prompt>>() {}.getType();
    private static final Type ANY = new TypeToken<ResultResponse<Object>>() {}.getType();
    private final List<Response<?>> errors = new ArrayList<>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> Response<T> call(Request request, Type type) {
        List<Response<T>> done = new ArrayList<>();
        request.execute(new JsonCallback<T>(context, type, "") {
            @Override
            public void onSuccess(Response<T> response) {
                done.add(response);
            }

            @Override
            public void onError(Response<T> response) {
                errors.add(response);
                done.add(response);
            }
        });
        StandIn.await(() -> !done.isEmpty());
        return done.get(0);
    }

    @Before
    public void startServer() {
        seedUser = StandIn.server().store().list("users").get(0);
    }

    @Test
    public void getAndJsonPostAreParsedIntoTheCallbacksType() {
        Response<ResultResponse<UserInfo>> info = call(HttpRequests.get(ApiUrls.USER_INFO).params("app_version", "1.0"), USER);
        assertEquals(seedUser.get("name").getAsString(), info.body().data.name);
        assertEquals("示例科技有限公司", info.body().data.company.name);
        assertTrue(info.body().data.intlflight_insurance_settings.cancel_setting);
        Response<ResultResponse<Prompt>> jd = call(HttpRequests.get(ApiUrls.PROMPT_URL).params("module_type", "jd"), PROMPT);
        assertEquals("采购服务维护中", jd.body().data.title);
        Response<ResultResponse<Prompt>> hotel = call(HttpRequests.get(ApiUrls.PROMPT_URL).params("module_type", "hotel"), PROMPT);
        assertNull(hotel.body().data);

        List<UserInfo> updated = new ArrayList<>();
        HttpRequests.post(ApiUrls.UPDATE_USER).upJson("{\"user\":{\"avatar\":\"aGVhZA==\\n\"}}")
                .execute(new JsonCallback<ResultResponse<UserInfo>>(context, "") {
                    @Override
                    public void onSuccess(Response<ResultResponse<UserInfo>> response) {
                        updated.add(response.body().data);
                    }
                });
        StandIn.await(() -> !updated.isEmpty());
        assertEquals(seedUser.get("avatar").getAsString(), updated.get(0).avatar);
        assertTrue(updated.get(0).avatar.startsWith(ApiUrls.BASE_URL));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void aFailureReachesOnErrorWithItsMessage() {
        seedUser.addProperty("welfare_claimed", false);
        assertTrue(call(HttpRequests.get(ApiUrls.LOGIN_WELFARE), ANY).isSuccessful());
        Response<ResultResponse<Object>> again = call(HttpRequests.get(ApiUrls.LOGIN_WELFARE), ANY);
        assertEquals(1, errors.size());
        assertEquals(200, again.code());
        assertEquals("新人福利已领取", again.body().getMessage());
        assertEquals("新人福利已领取", again.getException().getMessage());

        Response<ResultResponse<Object>> noUser = call(HttpRequests.post(ApiUrls.UPDATE_USER).upJson("{}"), ANY);
        assertEquals("user is missing", noUser.getException().getMessage());
        Response<ResultResponse<Object>> noRoute = call(HttpRequests.get(ApiUrls.BASE_URL + "nowhere"), ANY);
        assertEquals(404, noRoute.code());
        assertFalse(noRoute.isSuccessful());
    }

    @Test
    public void theSignedInUserIsSavedAndReadBack() {
        assertNull(UserInfo.getUserInfo(context).name);
        assertNull(UserCompany.getUserCompany(context).name);
        StandIn.signIn(context);
        assertEquals(seedUser.get("cell").getAsString(), UserInfo.getUserInfo(context).cell);
        assertEquals("示例科技有限公司", UserCompany.getUserCompany(context).name);
        assertEquals(seedUser.get("cell").getAsString(),
                context.getSharedPreferences("EnterPrise_UserInfo", Context.MODE_PRIVATE).getString("UserCell", null));
    }
}
