package com.chen.apilibrary.http;

import com.chen.apilibrary.bean.BaseResponseData;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * retrofit接口类
 */
public interface RetrofitInterface {

    /**
     * 创建群组
     *
     * @param params 创建群组所需参数(见接口文档)
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/teamApi/createTeam")
    Observable<BaseResponseData> createGroup(@Body Map<String, Object> params);

    /**
     * 扫码成功后，拉起群组
     *
     * @param params teamId
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/teamApi/openGroup")
    Observable<BaseResponseData> openGroup(@Body Map<String, Object> params);

    /**
     * 续费群组
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/teamApi/renewGroup")
    Observable<BaseResponseData> RenewGroup(@Body Map<String, Object> params);

    /**
     * 修改群组备注
     *
     * @param params teamId, customer, status(车队是否进入备注模式，1表示进入，0表示不进入)
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/teamApi/customerSetting")
    Observable<BaseResponseData> changeGroupCustomSetting(@Body Map<String, Object> params);

    /**
     * 修改用户隐私设置
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/userApi/privateSetting")
    Observable<BaseResponseData> changeUserSetting(@Body Map<String, Object> params);

    /**
     * 获取用户信息
     *
     * @return BaseResponseData
     */
    @GET("/wuquan/userApi/getUserInfo")
    @Headers({"Content-Type: application/json"})
    Observable<BaseResponseData> getCurrUserInfo();

    /**
     * 我的推广群
     *
     * @return BaseResponseData
     */
    @GET("/wuquan/officialApi/ownerOfficialList")
    @Headers({"Content-Type: application/json"})
    Observable<BaseResponseData> OfficialAccountOwnerOfficialList();

    /**
     * 推广信息修改
     *
     * @param params teamId:channelId(群组id或者用户id),sendMessageNum(当天可发多少条信息)
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/officialApi/modify")
    Observable<BaseResponseData> OfficialAccountModify(@Body Map<String, Object> params);

    /**
     * 推广增减(接受消息)
     *
     * @param params teamId:创建群组接口返回的teamID, isDel:删除和添加只用一个接口，增加和删除只需要传这个字段就可以了（0-表示添加|否则删除）
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/teamApi/removePopularAccount")
    Observable<BaseResponseData> GroupRemovePopularAccount(@Body Map<String, Object> params);

    /**
     * 可推广群列表
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/teamApi/linkable")
    Observable<BaseResponseData> getGroupLinkable(@Body Map<String, Object> params);

    /**
     * 推广增减(接受消息)
     *
     * @param params teamId:创建群组接口返回的teamID,isDel 有值就删除，没有值就增加
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/teamApi/addPopularAccount")
    Observable<BaseResponseData> GroupAddPopularAccount(@Body Map<String, Object> params);

    /**
     * 推广群组等级配置信息
     *
     * @return BaseResponseData
     */
    @GET("/wuquan/teamApi/getGroupLevelConfig")
    @Headers({"Content-Type: application/json"})
    Observable<BaseResponseData> getGroupLevelConfig(@QueryMap Map<String, Object> params);

    /**
     * 推广群组信息
     *
     * @return BaseResponseData
     */
    @GET("/wuquan/teamApi/teamDetail/{id}")
    @Headers({"Content-Type: application/json"})
    Observable<BaseResponseData> groupLevelDetail(@Path("id") String id);

    /**
     * 查询群信息
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/teamApi/queryTeam")
    Observable<BaseResponseData> queryGroup(@Body Map<String, Object> params);

    /**
     * resetPwdByToken
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("user/resetPwdByToken")
    Observable<BaseResponseData> resetPwdByToken(@Body Map<String, Object> params);

    /**
     * queryUserAccid
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/teamApi/queryUserAccid")
    Observable<BaseResponseData> queryUserAccid(@Body Map<String, Object> params);

    /**
     * 获取用户的登录记录
     *
     * @return BaseResponseData
     */
    @GET("/wuquan/userApi/getLoginDeviceRecords")
    @Headers({"Content-Type: application/json"})
    Observable<BaseResponseData> getLoginDeviceRecords();

    /**
     * 获取当前可用的客服
     *
     * @return BaseResponseData
     */
    @GET("/wuquan/userApi/getCustomerService")
    @Headers({"Content-Type: application/json"})
    Observable<BaseResponseData> noticeCustomerService(@Header("Authorization") String token);

    /**
     * 发送消息给客服
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/userApi/sendCustomerServiceMessage")
    Observable<BaseResponseData> sendCustomerServiceMessage(@Header("Authorization") String token, @Body Map<String, Object> params);

    /**
     * 获取举报原因列表
     *
     * @return BaseResponseData
     */
    @GET("/wuquan/reportApi/getReportReasonList")
    @Headers({"Content-Type: application/json"})
    Observable<BaseResponseData> reportGetReasonList(@QueryMap Map<String, Object> params);

    /**
     * 提交举报
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/reportApi/submitReport")
    Observable<BaseResponseData> reportSubmit(@Body Map<String, Object> params);

    /**
     * 绑定手机号
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/userApi/bindPhonenumber")
    Observable<BaseResponseData> bindPhoneNumber(@Body Map<String, Object> params);

    /**
     * 修改绑定手机号
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/userApi/updatePhonenumber")
    Observable<BaseResponseData> changePhoneNumber(@Body Map<String, Object> params);

    /**
     * 修改绑定邮箱
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/userApi/updateEmail")
    Observable<BaseResponseData> updateEmail(@Body Map<String, Object> params);

    /**
     * 官方群组信息发布
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/officialApi/broadcastMsg")
    Observable<BaseResponseData> OfficialAccountBroadcastMsg(@Body Map<String, Object> params);

    /**
     * 创建推广
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/officialApi/create")
    Observable<BaseResponseData> OfficialAccountCreate(@Body Map<String, Object> params);

    /**
     * 查询推广
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/officialApi/queryChannel")
    Observable<BaseResponseData> officialAccountSearch(@Body Map<String, Object> params);

    /**
     * 修改绑定ID
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/userApi/updateAppId")
    Observable<BaseResponseData> changeUserId(@Body Map<String, Object> params);

    /**
     * 关注官方群
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/officialApi/subscribe")
    Observable<BaseResponseData> OfficialAccountSubscribe(@Body Map<String, Object> params);

    /**
     * 通过用户的ID，查询用户的信息
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/friendsApi/queryFriendsAppid")
    Observable<BaseResponseData> queryUserId(@Body Map<String, Object> params);

    /**
     * 查询用户信息
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/friendsApi/queryFriends")
    Observable<BaseResponseData> queryUsers(@Body Map<String, Object> params);

    /**
     * 上传头像
     *
     * @return BaseResponseData
     */
    @Multipart
    @POST("/wuquan/userApi/uploadAvatar")
    Observable<BaseResponseData> uploadAvatar(@PartMap() Map<String, RequestBody> params);

    /**
     * 上传收款码
     *
     * @return BaseResponseData
     */
    @Multipart
    @POST("/wuquan/userApi/uploadPayCode")
    Observable<BaseResponseData> uploadPayCode(@PartMap() Map<String, RequestBody> params);

    /**
     * 自动升级
     *
     * @return BaseResponseData
     */
    @GET("/wuquan/versionApi/getAndroidVersion")
    Observable<BaseResponseData> getLastVersion();

    /**
     * 添加好友
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/friendsApi/addFriends")
    Observable<BaseResponseData> addFriends(@Body Map<String, Object> params);

    /**
     * 新用户邀请
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/teamApi/inviteTeamMember")
    Observable<BaseResponseData> inviteNewUser(@Body Map<String, Object> params);

    /**
     * 绑定邮箱
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/userApi/bindEmail")
    Observable<BaseResponseData> bindEmail(@Body Map<String, Object> params);

    /**
     * 验证码验证
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/userApi/captcha/check")
    Observable<BaseResponseData> captchaCheck(@Body Map<String, Object> params);

    /**
     * 发送验证码
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/userApi/getCode")
    Observable<BaseResponseData> sendCode(@Body Map<String, Object> params);

    /**
     * 一键登录
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/userApi/userLoginByOneKey")
    Observable<BaseResponseData> userLoginByOneKey(@Body Map<String, Object> params);

    /**
     * 个人登陆
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/userApi/userLogin")
    Observable<BaseResponseData> secureLogin(@Body Map<String, Object> params);

    /**
     * 注册
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/userApi/userRegister")
    Observable<BaseResponseData> register(@Body Map<String, Object> params);

    /**
     * 重置密码
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/userApi/forgotPassword")
    Observable<BaseResponseData> resetPassword(@Body Map<String, Object> params);

    /**
     * 单人消息发送
     *
     * @return BaseResponseData
     */
    @Headers({"Content-Type: application/json"})
    @POST("/wuquan/messageApi/sendOneMessage")
    Observable<BaseResponseData> sendOneMessage(@Body Map<String, Object> params);
}
