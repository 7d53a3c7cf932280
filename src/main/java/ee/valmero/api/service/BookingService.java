/*
 * Declares the booking calls: listing and reading bookings, confirming, declining and rescheduling
 * them, instant requests, schedules, wallets, access tokens and three ways to pay. Every call
 * takes its URL from the caller, so methods that share a path are told apart only by verb or body.
 * Payment runs either through a wallet, a bank or Stripe, where the PaymentIntent object emitted
 * by a create call is later posted back to completeStripePayment. Typed results mean a non-2xx
 * status reaches the subscriber as an HttpException. The request runs only when the Observable is
 * subscribed.
 */
package ee.valmero.api.service;

import ee.valmero.api.ApiHeaders;
import ee.valmero.model.Booking;
import ee.valmero.model.BookingAccessToken;
import ee.valmero.model.BookingInstantRequest;
import ee.valmero.model.BookingNotes;
import ee.valmero.model.BookingRequest;
import ee.valmero.model.BusinessClientWallet;
import ee.valmero.model.BusinessPricing;
import ee.valmero.model.PaymentRequest;
import ee.valmero.model.PrescriptionRequest;
import ee.valmero.model.StripePayment;
import ee.valmero.model.TimeSchedule;
import ee.valmero.model.UnpaidBookingInstantRequest;
import ee.valmero.model.Wallet;
import ee.valmero.model.enums.Bank;
import ee.valmero.model.enums.BookingStatus;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * findBookings (GET), book (POST) and completeWithWallet (PUT) share one path and differ by verb.
 */
public interface BookingService {

    /**
     * Paging uses start and pageSize. Any argument left null, such as a missing date range or name
     * filter, is dropped from the query, so the server applies its own default for it. The date
     * strings are sent as given, with no formatting here.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<Booking>> findBookings(@Url String url,
                                           @Query("status") String status,
                                           @Query("start") Long start,
                                           @Query("pageSize") Long pageSize,
                                           @Query("orderBy") String orderBy,
                                           @Query("startDate") String startDate,
                                           @Query("endDate") String endDate,
                                           @Query("name") String name);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Booking> getDetails(@Url String url);

    /**
     * Decline, confirm and reschedule all post the whole Booking and emit the server's updated
     * copy, which should replace the caller's local one.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Booking> decline(@Url String url, @Body Booking booking);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Booking> confirm(@Url String url, @Body Booking booking);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<BookingNotes> sendNotes(@Url String url, @Body BookingNotes bookingNotes);

    /**
     * Posts the pricing to check and emits the pricing the server returns, which the caller uses
     * instead of its own numbers.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<BusinessPricing> checkDiscount(@Url String url, @Body BusinessPricing businessPricing);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Booking> reschedule(@Url String url, @Body Booking booking);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<PrescriptionRequest> acceptPrescriptionRequest(@Url String url, @Body PrescriptionRequest prescriptionRequest);

    /**
     * context is an enum, so it is sent as the text Retrofit's string conversion gives it,
     * toString by default; a null asBusiness or context is omitted.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<Booking>> findActiveBookings(@Url String url,
                                                 @Query("asBusiness") Boolean asBusiness,
                                                 @Query("context") BookingStatus context);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<TimeSchedule> getTimeSchedule(@Url String url);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Wallet> getWallet(@Url String url);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<BusinessClientWallet>> getWalletsForThirdPerson(@Url String url);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<BookingInstantRequest> createBookingInstantRequest(@Url String url, @Body BookingInstantRequest bookingInstantRequest);

    /**
     * The bank goes in the query and the request in the body; the reply carries the unpaid request
     * together with the payment choices to offer.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<UnpaidBookingInstantRequest> createUnpaidRequestWithPaymentMethods(@Url String url,
                                                                                  @Query("bank") Bank bank,
                                                                                  @Body BookingInstantRequest bookingInstantRequest);

    /**
     * Cancel and refund post the same request object and emit its new state; getStatus reads that
     * state without changing it.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<BookingInstantRequest> cancel(@Url String url, @Body BookingInstantRequest bookingInstantRequest);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<BookingInstantRequest> getStatus(@Url String url);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<BookingInstantRequest> refund(@Url String url, @Body BookingInstantRequest bookingInstantRequest);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<BookingRequest> requestTimeScheduleSlot(@Url String url, @Body BookingRequest bookingRequest);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Booking> book(@Url String url, @Body Booking booking);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<BookingAccessToken> createAccessToken(@Url String url, @Body Booking booking);

    /**
     * PUT on the same path that book POSTs to; the Booking body settles the payment from the
     * wallet.
     */
    @PUT
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Booking> completeWithWallet(@Url String url, @Body Booking booking);

    /**
     * Emits a list of PaymentRequest for the chosen bank, not a Booking, so the booking is only
     * complete once one of those payments is done.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<PaymentRequest>> completeWithBankPayment(@Url String url, @Query("bank") Bank bank, @Body Booking booking);

    /**
     * Creates a Stripe payment for a booking; the emitted StripePayment is what
     * completeStripePayment posts back later.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<StripePayment> createStripePaymentIntentBooking(@Url String url, @Body Booking booking);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<StripePayment> createStripePaymentIntentBookingInstantRequest(@Url String url, @Body BookingInstantRequest instantRequest);

    /**
     * Takes the StripePayment emitted by one of the two create calls above and emits the server's
     * final form of it.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<StripePayment> completeStripePayment(@Url String url, @Body StripePayment stripePayment);

    /**
     * A POST with no body; the server creates the Booking and emits it.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Booking> createFakeBooking(@Url String url);
}
