/*
 * Declares the app's HTTP calls as a Retrofit interface, which RetrofitClient.api turns into a
 * working client. Each method only builds a Call, and nothing is sent until the caller runs
 * execute or enqueue on it; a Call runs once, so a retry needs clone. Each path is relative and
 * resolves against the base URL set in RetrofitClient, and the Gson converter there parses every
 * reply body into the declared type. Most calls pass the caller's token unchanged as the
 * authorization header, and the annotations decide whether arguments travel as form fields, query
 * parameters, multipart parts or a JSON body.
 */
package com.evvilor.starthubnation.network

import com.evvilor.starthubnation.model.SignUp
import com.evvilor.starthubnation.model.addticket.AddTicketMain
import com.evvilor.starthubnation.model.booking.BookMain
import com.evvilor.starthubnation.model.branchlist.BranchList
import com.evvilor.starthubnation.model.cancelorder.CancelOrder
import com.evvilor.starthubnation.model.chat.ChatConversationMain
import com.evvilor.starthubnation.model.chat.ChatSummary
import com.evvilor.starthubnation.model.comment.CommentMain
import com.evvilor.starthubnation.model.comment.PostComment
import com.evvilor.starthubnation.model.community.CommunityMain
import com.evvilor.starthubnation.model.communityDetails.Data
import com.evvilor.starthubnation.model.communitylist.CommunityListMain
import com.evvilor.starthubnation.model.companylisting.CompanyListMain
import com.evvilor.starthubnation.model.displaypackages.PackagesMain
import com.evvilor.starthubnation.model.eventdetail.EventDetailMain
import com.evvilor.starthubnation.model.eventlisting.EventListingMain
import com.evvilor.starthubnation.model.generateqr.GenerateQR
import com.evvilor.starthubnation.model.jobs.JobsMain
import com.evvilor.starthubnation.model.meeting.MeetingMain
import com.evvilor.starthubnation.model.memebers.MembersMain
import com.evvilor.starthubnation.model.mybookings.MyBookingMain
import com.evvilor.starthubnation.model.myteam.MyTeamMain
import com.evvilor.starthubnation.model.notification.NotificationMain
import com.evvilor.starthubnation.model.offers.OfferCategoryMain
import com.evvilor.starthubnation.model.order.OrderMain
import com.evvilor.starthubnation.model.orderhistory.OrderHistoryMain
import com.evvilor.starthubnation.model.profiledetail.ProfileMain
import com.evvilor.starthubnation.model.questionlisting.Questions
import com.evvilor.starthubnation.model.singlepost.SinglePostData
import com.evvilor.starthubnation.model.stories.StoriesDataApi
import com.evvilor.starthubnation.model.stories.StoriesMain
import com.evvilor.starthubnation.model.ticketlisting.TicketListing
import com.evvilor.starthubnation.model.uploadimage.UploadImage

import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface CoWorkerApi {

    /**
     * Sent without an authorization header, and each map entry becomes one form field: a map
     * {"a":"1","b":"2"} gives the body a=1&b=2 after form encoding, in HashMap iteration order
     * rather than insertion order.
     */
    @FormUrlEncoded
    @POST("user/login")
    fun apiLogin(@FieldMap() map: HashMap<String, String>): Call<SignUp>

    /**
     * Sends exactly two named form fields and no header, so neither value can be left out of the
     * request.
     */
    @FormUrlEncoded
    @POST("user/forgotPassword")
    fun apiForgotPassword(@Field("key") key: String, @Field("email") email: String): Call<SignUp>

    @FormUrlEncoded
    @POST("user/register")
    fun apiRegister(@FieldMap() map: HashMap<String, String>): Call<SignUp>

    /**
     * Has no field or body parameter, so only the authorization header carries data and Retrofit
     * sends an empty request body.
     */
    @POST("user/logout")
    fun apiLogout(@Header("authorization") authorization: String): Call<SignUp>

    /**
     * Needs no token, so it can run before login; the fields come entirely from the caller's map.
     */
    @FormUrlEncoded
    @POST("user/checkVersion")
    fun apiCheckVersion(@FieldMap() map: HashMap<String, String>): Call<SignUp>

    /**
     * Multipart form, sent without a token: each map key names one part, and that part's content
     * and content type come from its RequestBody. The reply uses the same UploadImage type that
     * apiClearChat and apiJoinOrLeaveEvent use.
     */
    @Multipart
    @POST("api/uploadImage")
    fun apiUploadImage(@PartMap() map: HashMap<String, RequestBody>): Call<UploadImage>

    /**
     * The token travels twice: the session value as a header and the new device value as the form
     * field deviceToken.
     */
    @FormUrlEncoded
    @POST("user/upDeviceToken")
    fun apiUpdateDeviceToken(
            @Header("authorization") authorization: String,
            @Field("deviceToken") deviceToken: String): Call<SignUp>

    /**
     * The reply parses as ProfileMain, while apiEditProfile's reply parses as SignUp. Callers must
     * read the type declared for each call, not one shared type.
     */
    @FormUrlEncoded
    @POST("user/changePassword")
    fun apiChangePassword(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<ProfileMain>

    /**
     * Posts a single key field and parses the reply into the same SignUp type used by login and
     * register.
     */
    @FormUrlEncoded
    @POST("user/homeData")
    fun apiHomeData(
            @Header("authorization") authorization: String,
            @Field("key") key: String): Call<SignUp>

    @FormUrlEncoded
    @POST("user/userProfile")
    fun apiGetProfile(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<ProfileMain>

    @FormUrlEncoded
    @POST("user/editProfile")
    fun apiEditProfile(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<SignUp>

    @FormUrlEncoded
    @POST("user/companyList")
    fun apiGetCompanyList(
            @Header("authorization") authorization: String,
            @Field("key") key: String): Call<CompanyListMain>

    @FormUrlEncoded
    @POST("user/getMember")
    fun apiGetMembers(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<MembersMain>

    /**
     * GET request: key is appended as a query parameter, and Retrofit URL-encodes it, so the
     * caller passes raw text.
     */
    @GET("user/chatSummary")
    fun apiGetChatListing(
            @Header("authorization") authorization: String,
            @Query("key") key: String): Call<ChatSummary>

    /**
     * Each map entry becomes one query parameter, so an empty map requests the bare path.
     */
    @GET("user/getIndividualChat")
    fun apiGetOneToOneChat(
            @Header("authorization") authorization: String,
            @QueryMap() map: HashMap<String, String>): Call<ChatConversationMain>

    /**
     * Both values are always appended, and an empty communityId is still sent as communityId=
     * rather than left out.
     */
    @GET("user/communityDetail")
    fun apiGetCommunityDetails(
            @Header("authorization") authorization: String,
            @Query("key") key: String,
            @Query("communityId") communityId: String): Call<Data>

    /**
     * Same shape as apiGetCommunityDetails, but with eventId, and the reply is parsed into
     * EventDetailMain.
     */
    @GET("user/detailEvents")
    fun apiEventDetail(
            @Header("authorization") authorization: String,
            @Query("key") key: String,
            @Query("eventId") eventId: String): Call<EventDetailMain>

    @FormUrlEncoded
    @POST("user/blockClearChat")
    fun apiClearChat(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<UploadImage>

    @FormUrlEncoded
    @POST("user/raiseTicket")
    fun apiRaiseTicket(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<AddTicketMain>

    @FormUrlEncoded
    @POST("user/reportData")
    fun apiReport(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<SignUp>

    /**
     * Unlike apiGetTitles, this call carries no authorization header, although both parse their
     * replies into BranchList.
     */
    @FormUrlEncoded
    @POST("user/listBranches")
    fun apiGetBranches(@Field("key") key: String): Call<BranchList>

    /**
     * GET with no header, the only parameter being key in the query string.
     */
    @GET("user/getQuestions")
    fun apiGetQuestions(@Query("key") key: String): Call<Questions>

    /**
     * One of the form posts sent without a token, so it can run before sign-in.
     */
    @FormUrlEncoded
    @POST("user/addEnquiry")
    fun apiAddAnswer(@FieldMap() map: HashMap<String, String>): Call<SignUp>

    @FormUrlEncoded
    @POST("user/listTicketTitle")
    fun apiGetTitles(
            @Header("authorization") authorization: String,
            @Field("key") key: String): Call<BranchList>

    @FormUrlEncoded
    @POST("user/listTicket")
    fun apiGetTickets(
            @Header("authorization") authorization: String,
            @Field("key") key: String): Call<TicketListing>

    @POST("user/addEditNews")
    fun apiPost(
            @Header("authorization") authorization: String,
            @Body data: StoriesDataApi): Call<MembersMain>

    /**
     * Shares the getNewsLogs path with apiGetLikedPeople. On the client the two differ only in the
     * type Gson fills, CommentMain here, so the query map must ask for a reply in that shape.
     */
    @GET("user/getNewsLogs")
    fun apiGetCommentListing(
            @Header("authorization") authorization: String,
            @QueryMap() map: HashMap<String, String>): Call<CommentMain>

    @FormUrlEncoded
    @POST("user/addEditComment")
    fun apiPostComment(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<PostComment>

    @FormUrlEncoded
    @POST("user/addEditJob")
    fun apiAddJob(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<MembersMain>

    @FormUrlEncoded
    @POST("user/addEditEvents")
    fun apiAddEvent(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<SignUp>

    /**
     * Same path and method as apiGetPost, but the reply is parsed as SinglePostData instead of
     * StoriesMain.
     */
    @FormUrlEncoded
    @POST("user/getNews")
    fun apiGetSinglePost(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<SinglePostData>

    @GET("user/listCommunities")
    fun apiGetCommunities(
            @Header("authorization") authorization: String,
            @QueryMap() map: HashMap<String, String>): Call<CommunityMain>

    @FormUrlEncoded
    @POST("user/joinOrLeaveCommunity")
    fun apiJoinLeave(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<MembersMain>

    @GET("user/listEvents")
    fun apiGetEvents(
            @Header("authorization") authorization: String,
            @QueryMap() map: HashMap<String, String>): Call<EventListingMain>

    /**
     * Its reply parses as UploadImage, while apiJoinLeave, the community equivalent, parses as
     * MembersMain.
     */
    @FormUrlEncoded
    @POST("user/joinOrLeaveEvent")
    fun apiJoinOrLeaveEvent(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<UploadImage>

    @FormUrlEncoded
    @POST("user/getJobs")
    fun apiGetJobs(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<JobsMain>

    /**
     * apiOfferListing parses its reply into this same OfferCategoryMain type, though it posts to a
     * different path.
     */
    @FormUrlEncoded
    @POST("user/OfferCategory")
    fun apiOfferCategories(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<OfferCategoryMain>

    @FormUrlEncoded
    @POST("user/listOffers")
    fun apiOfferListing(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<OfferCategoryMain>

    /**
     * Retrofit turns the Boolean status into the text true or false in the form body.
     */
    @FormUrlEncoded
    @POST("user/onOffNotification")
    fun apiOnOffNotification(
            @Header("authorization") authorization: String,
            @Field("key") key: String,
            @Field("status") status: Boolean): Call<SignUp>

    @FormUrlEncoded
    @POST("user/editCommunity")
    fun apiEditCommunity(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<SignUp>

    @FormUrlEncoded
    @POST("user/createCommunities")
    fun apiCreateCommunity(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<SignUp>

    @FormUrlEncoded
    @POST("user/addAdmins")
    fun apiAddAdmins(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<MembersMain>

    @FormUrlEncoded
    @POST("user/deleteData")
    fun apiDelete(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<SignUp>

    /**
     * pageNo is a String, so the caller formats the page number, for example "1", before the call.
     */
    @FormUrlEncoded
    @POST("user/getNotifications")
    fun apiGetNotifications(
            @Header("authorization") authorization: String,
            @Field("key") key: String, @Field("pageNo") pageNo: String): Call<NotificationMain>

    /**
     * apiPlaceOrder parses its reply into the same OrderMain type, so a caller can handle either
     * reply with one code path.
     */
    @FormUrlEncoded
    @POST("user/getProducts")
    fun apiGetProducts(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<OrderMain>

    @FormUrlEncoded
    @POST("user/orderProduct")
    fun apiPlaceOrder(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<OrderMain>

    @FormUrlEncoded
    @POST("user/myOrders")
    fun apiGetMyOrders(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<OrderHistoryMain>

    @FormUrlEncoded
    @POST("user/getBookings")
    fun apiGetBooking(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<MyBookingMain>

    @FormUrlEncoded
    @POST("user/booking")
    fun apiBookRoom(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<BookMain>

    @FormUrlEncoded
    @POST("user/getServices")
    fun apiGetServices(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<MeetingMain>

    @FormUrlEncoded
    @POST("user/sendRequest")
    fun apiConnect(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<SignUp>

    @GET("user/listMyMember")
    fun apiGetMyMembers(
            @Header("authorization") authorization: String,
            @QueryMap() map: HashMap<String, String>): Call<MembersMain>

    @GET("user/myTeam")
    fun apiGetMyTeam(
            @Header("authorization") authorization: String,
            @QueryMap() map: HashMap<String, String>): Call<MyTeamMain>

    /**
     * Same GET path as apiGetCommentListing, but the reply is parsed as MembersMain. Only the
     * query map chosen by the caller tells the two requests apart.
     */
    @GET("user/getNewsLogs")
    fun apiGetLikedPeople(
            @Header("authorization") authorization: String,
            @QueryMap() map: HashMap<String, String>): Call<MembersMain>

    /**
     * Shares user/getNews with apiGetSinglePost; here the reply is parsed as StoriesMain.
     */
    @FormUrlEncoded
    @POST("user/getNews")
    fun apiGetPost(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<StoriesMain>

    @FormUrlEncoded
    @POST("user/likeNews")
    fun apiLikeDislike(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<SignUp>

    /**
     * Posts the booking id with key as two fixed fields, so both are always sent even when empty.
     */
    @FormUrlEncoded
    @POST("user/cancelBooking")
    fun apiCancelBooking(
            @Header("authorization") authorization: String,
            @Field("key") key: String, @Field("bookingId") bookingId: String): Call<SignUp>

    @GET("user/listMyCommunities")
    fun apiGetMyCommunities(
            @Header("authorization") authorization: String,
            @Query("key") key: String): Call<CommunityListMain>

    @FormUrlEncoded
    @POST("user/inviteMembers")
    fun apiInviteMembers(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<MembersMain>

    /**
     * Posts the map with the token and parses the reply into GenerateQR.
     */
    @FormUrlEncoded
    @POST("user/inviteMeetingGuest")
    fun apiGenerateVistorCard(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<GenerateQR>

    @FormUrlEncoded
    @POST("user/cancelOrder")
    fun apiCancelOrder(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<CancelOrder>

    /**
     * apiGetPackages parses its reply into the same PackagesMain type, but that call goes without
     * a token.
     */
    @GET("user/myPackages")
    fun apiGetMyPackages(
            @Header("authorization") authorization: String,
            @QueryMap() map: HashMap<String, String>): Call<PackagesMain>

    @FormUrlEncoded
    @POST("user/inviteUserToPackage")
    fun apiInviteUserToPackage(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<SignUp>

    @FormUrlEncoded
    @POST("user/renewPackage")
    fun apiRenewPackage(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<SignUp>

    @FormUrlEncoded
    @POST("user/removeUserFromPackage")
    fun apiRemoveMember(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<SignUp>

    @FormUrlEncoded
    @POST("user/assignPackageUser")
    fun apiBookPackage(
            @Header("authorization") authorization: String,
            @FieldMap() map: HashMap<String, String>): Call<SignUp>

    /**
     * GET sent without an authorization header, with every query parameter taken from the map.
     */
    @GET("user/listPackages")
    fun apiGetPackages(
            @QueryMap() map: HashMap<String, String>): Call<PackagesMain>

}
