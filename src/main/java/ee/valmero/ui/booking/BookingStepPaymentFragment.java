/*
 * Builds the payment screen once, in onCreateView, from whichever object the controller holds: a
 * booking or a request. The screen has a price, a discount field, a wallet button that appears
 * only after the wallet lookup, and one button per Bank constant. Every server call is an Rx
 * subscription kept in one CompositeDisposable. On success the callbacks update the controller and
 * navigate; on error they re-enable controls and show a message. The booking or request captured
 * at creation is the one paid. Wallet payments clear it from the controller before leaving, while
 * bank payments leave it held.
 */
package ee.valmero.ui.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import java.util.Collections;
import java.util.List;

import ee.valmero.R;
import ee.valmero.model.Booking;
import ee.valmero.model.BookingCareTakenInfo;
import ee.valmero.model.BookingInstantRequest;
import ee.valmero.model.BusinessClientWallet;
import ee.valmero.model.BusinessPricing;
import ee.valmero.model.PaymentRequest;
import ee.valmero.model.UnpaidBookingInstantRequest;
import ee.valmero.model.enums.Bank;
import ee.valmero.ui.AbstractBaseFragment;
import ee.valmero.utils.DisposeOnCompleteObserver;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * Last step of every booking wizard: pays the scheduled booking or the instant (on-demand) request
 * that BookingController holds, from a business wallet (the user's own, or that of the person it
 * is for) or by bank link. A scheduled booking may first take a discount code, which the server
 * checks and prices.
 * Wallet payment ends in the booking list (booking) or the searching-for-a-consultant screen
 * (request); bank payment goes on to the bank's page.
 */
public class BookingStepPaymentFragment extends AbstractBaseFragment {
    public static final String TAG = BookingStepPaymentFragment.class.getSimpleName();

    /**
     * Cleared in onDestroy, which disposes any pending call so its callback does not run on a
     * destroyed screen.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set in onCreateView and rewritten by showPrice when a discount is applied.
     */
    private TextView priceText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_step_payment, container, false);
        priceText = view.findViewById(R.id.priceText);
        // A non-null booking makes this a scheduled-booking payment, and the request is not used.
        Booking booking = getBookingController().getBooking();
        BookingInstantRequest request = getBookingController().getBookingRequest();

        if (booking != null) {
            // A price the discount check returned wins over the service's list price.
            showPrice(booking.getPrice() != null ? booking.getPrice() : booking.getService().getPricing());
        } else {
            // The request's price comes from the controller's price list for its subcategory and
            // further subcategory, not from the request itself.
            priceText.setText(getString(R.string.booking_payment_price,
                    getBookingController().getServicePrice(request.getSubcategory(), request.getFurtherSubcategory()),
                    getBookingController().getServicePriceCurrencySymbol(request.getSubcategory(), request.getFurtherSubcategory())));
        }

        // Discount codes apply to scheduled bookings only.
        View discountContainer = view.findViewById(R.id.discountContainer);
        discountContainer.setVisibility(booking != null ? View.VISIBLE : View.GONE);
        EditText discountCodeEditText = view.findViewById(R.id.discountCodeEditText);
        // The code is read and trimmed at click time, so an entry of only spaces gets the
        // mandatory-field error.
        view.findViewById(R.id.applyDiscountButton).setOnClickListener(v ->
                checkDiscount(booking, discountCodeEditText.getText().toString().trim()));

        Button walletButton = view.findViewById(R.id.walletButton);
        // Stays hidden unless loadWallet finds a wallet with sessions left.
        walletButton.setVisibility(View.GONE);
        walletButton.setOnClickListener(v -> {
            // Disabled at once so that a second tap cannot start a second payment. The error paths
            // enable it again, and the success paths navigate away.
            walletButton.setEnabled(false);
            if (booking != null) {
                payBookingWithWallet(view, booking, walletButton);
            } else {
                payRequestWithWallet(view, request, walletButton);
            }
        });
        // The person the booking or request is for decides whose wallets are looked up.
        loadWallet(walletButton, booking != null ? booking.getCareTakenInfo() : request.getCareTakenInfo());

        LinearLayout banks = view.findViewById(R.id.banks);
        // One button per Bank constant, labelled with its enum name, which the controller is given
        // on click.
        for (Bank bank : Bank.values()) {
            Button bankButton = new Button(getContext());
            bankButton.setText(bank.name());
            bankButton.setOnClickListener(v -> {
                if (booking != null) {
                    payBookingWithBank(view, bank, booking);
                } else {
                    payRequestWithBank(view, bank, request);
                }
            });
            banks.addView(bankButton);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    private void showPrice(BusinessPricing pricing) {
        // Shows the pricing's amount with its currency's symbol in the shared price string.
        priceText.setText(getString(R.string.booking_payment_price, pricing.getPrice(), pricing.getCurrency().getSymbol()));
    }

    /**
     * The wallet button shows only while a business wallet has sessions left: the user's own, or
     * for a booking for someone else (care-taken info) the first of that person's wallets that has.
     */
    private void loadWallet(Button walletButton, BookingCareTakenInfo careTakenInfo) {
        // The user's own wallet becomes a list of zero or one business wallets, so both sources go
        // through the same loop.
        Observable<List<BusinessClientWallet>> wallets = careTakenInfo != null
                ? getBookingController().getWalletsForThirdPerson(careTakenInfo.getPersonalCode())
                : getBookingController().getWallet().map(wallet -> wallet.getBusinessWallet() == null
                        ? Collections.<BusinessClientWallet>emptyList() : Collections.singletonList(wallet.getBusinessWallet()));
        disposables.add(wallets.subscribeWith(new DisposeOnCompleteObserver<List<BusinessClientWallet>>() {
            @Override
            public void onNext(List<BusinessClientWallet> businessWallets) {
                // The first wallet that qualifies wins, and the return stops the search once the
                // button is shown.
                for (BusinessClientWallet businessWallet : businessWallets) {
                    // A wallet without a session limit is never offered.
                    if (businessWallet.getSessionLimit() == null) {
                        continue;
                    }
                    // A null used count counts as zero. A limit of 10 with 3 used leaves 7 and
                    // shows the button; a limit of 5 with 5 used leaves 0, and the next wallet is
                    // tried.
                    int sessionsLeft = businessWallet.getSessionLimit()
                            - (businessWallet.getSessionsUsed() == null ? 0 : businessWallet.getSessionsUsed());
                    if (sessionsLeft > 0) {
                        walletButton.setText(getString(R.string.booking_payment_wallet, businessWallet.getName(), sessionsLeft));
                        walletButton.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            }
        }));
    }

    private void checkDiscount(Booking booking, String code) {
        // Rejected without contacting the server.
        if (code.isEmpty()) {
            displayError(R.string.error_message_text_mandatory);
            return;
        }
        // The check sends the code with the booking's id and service, and the server returns the
        // priced result.
        BusinessPricing pricing = new BusinessPricing();
        pricing.setDiscountCode(code);
        pricing.setBookingId(booking.getId());
        pricing.setService(booking.getService());
        disposables.add(getBookingController().checkDiscount(pricing).subscribeWith(new DisposeOnCompleteObserver<BusinessPricing>() {
            @Override
            public void onNext(BusinessPricing discounted) {
                clearErrorMessages();
                // Stored on the booking and saved through the controller, so a recreated view
                // shows the discounted price rather than the list price.
                booking.setPrice(discounted);
                getBookingController().setBooking(booking);
                showPrice(discounted);
            }

            @Override
            public void onError(Throwable e) {
                // Shows the invalid-code message after the base handling; the displayed price
                // stays as it was.
                super.onError(e);
                displayError(R.string.booking_payment_discount_code_invalid);
            }
        }));
    }

    private void payBookingWithWallet(View view, Booking booking, View walletButton) {
        disposables.add(getBookingController().completeWithWallet(booking).subscribeWith(new DisposeOnCompleteObserver<Booking>() {
            @Override
            public void onNext(Booking paid) {
                // The booking is paid, so the controller stops holding it.
                getBookingController().setBooking(null);
                // The wallet's balance changed: the cached one must be loaded again.
                getBookingController().clearSettingsWithWallet();
                // Pops back to servicesFragment without removing it, so back from the booking list
                // returns to services, not to the wizard steps.
                Navigation.findNavController(view).navigate(R.id.bookingListFragment, null, popUpToServices());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                walletButton.setEnabled(true);
                displayError(R.string.booking_payment_failed);
            }
        }));
    }

    private void payRequestWithWallet(View view, BookingInstantRequest request, View walletButton) {
        // Paying a request from a wallet means creating it; no separate payment call is made.
        disposables.add(getBookingController().createBookingInstantRequest(request).subscribeWith(new DisposeOnCompleteObserver<BookingInstantRequest>() {
            @Override
            public void onNext(BookingInstantRequest created) {
                getBookingController().setBookingRequest(null);
                getBookingController().clearSettingsWithWallet();
                navigateToSearchingConsultant(view, created);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                walletButton.setEnabled(true);
                displayError(R.string.booking_payment_failed);
            }
        }));
    }

    private void payBookingWithBank(View view, Bank bank, Booking booking) {
        // The booking stays in the controller because the payment is still to be done on the
        // bank's page.
        disposables.add(getBookingController().completeWithBankPayment(bank, booking).subscribeWith(new DisposeOnCompleteObserver<List<PaymentRequest>>() {
            @Override
            public void onNext(List<PaymentRequest> paymentRequests) {
                navigateToBank(view, paymentRequests, null);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                displayError(R.string.booking_payment_failed);
            }
        }));
    }

    private void payRequestWithBank(View view, Bank bank, BookingInstantRequest request) {
        disposables.add(getBookingController().createUnpaidRequestWithPaymentMethods(bank, request).subscribeWith(new DisposeOnCompleteObserver<UnpaidBookingInstantRequest>() {
            @Override
            public void onNext(UnpaidBookingInstantRequest unpaid) {
                // The bank page's success redirect names the request by this id.
                request.setId(unpaid.getBookingInstantRequest().getId());
                // Stored again so the held request carries the id of the one the server created.
                getBookingController().setBookingRequest(request);
                navigateToBank(view, unpaid.getPaymentMethods(), request.getId());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                displayError(R.string.booking_payment_failed);
            }
        }));
    }

    private void navigateToBank(View view, List<PaymentRequest> paymentRequests, Long bookingInstantRequestId) {
        // No payment methods counts as a failure. Otherwise only the first method's form is passed
        // on.
        if (paymentRequests == null || paymentRequests.isEmpty()) {
            displayError(R.string.booking_payment_failed);
            return;
        }
        Bundle args = new Bundle();
        args.putString(BookingStepBankWebViewFragment.ARG_BOOKING_INSTANT_REQUEST_BANK_FORM, paymentRequests.get(0).getForm());
        if (bookingInstantRequestId != null) {
            // Only request payments pass an id; booking payments pass the form alone.
            args.putLong(BookingStepBankWebViewFragment.ARG_BOOKING_INSTANT_REQUEST_ID, bookingInstantRequestId);
        }
        Navigation.findNavController(view).navigate(R.id.bookingStepBankWebViewFragment, args);
    }

    private void navigateToSearchingConsultant(View view, BookingInstantRequest created) {
        Bundle args = new Bundle();
        // Literal keys that must match the searching screen's argument names.
        args.putLong("bookingInstantRequestId", created.getId());
        // A null prolonged-request flag is passed as false.
        args.putBoolean("bookingInstantRequestRepeatAllowed", Boolean.TRUE.equals(created.getProlongedRequestAllowed()));
        Navigation.findNavController(view).navigate(R.id.bookingSearchingConsultantFragment, args, popUpToServices());
    }

    /**
     * Pops the back stack up to servicesFragment, as the bank page's redirects do.
     */
    private static NavOptions popUpToServices() {
        return new NavOptions.Builder().setPopUpTo(R.id.servicesFragment, false).build();
    }
}
