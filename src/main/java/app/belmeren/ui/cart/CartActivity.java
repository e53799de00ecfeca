package app.belmeren.ui.cart;

import callbacks.CartItemsCallback;

import app.cart.ui.CartStoreProviderLambda;
import app.cart.ui.CartViewModel;
import app.cart.ui.LoadCartItemsSuspend;
import app.shop.ui.LambdaObserver;
import app.shop.ui.ShopItemAdapter;

import K0.e_2;

import Z2.x_2;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.belmeren.R;

import kotlin.jvm.internal.Reflection;

/**
 * Shows the cart list; its rows reuse the shop adapter, so tapping a row calls addToCart again.
 */
public final class CartActivity extends AppCompatActivity {
    /**
     * The view model is created lazily on first getValue(); each CartStoreProviderLambda variant
     * supplies one part of that creation.
     */
    public final e_2 viewModelDelegate = new e_2(
            Reflection.getOrCreateKotlinClass(CartViewModel.class),
            new CartStoreProviderLambda(this, 1),
            new CartStoreProviderLambda(this, 0),
            new CartStoreProviderLambda(this, 2)
    );

    public final CartViewModel getViewModel() {
        return (CartViewModel) this.viewModelDelegate.getValue();
    }

    public ShopItemAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        RecyclerView cartRecyclerView = findViewById(R.id.cartRecyclerView);
        cartRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The callback returns null because the adapter expects a value-returning function;
        // nothing uses the result.
        adapter = new ShopItemAdapter((item) -> {
            getViewModel().addToCart(item);
            return null;
        });
        cartRecyclerView.setAdapter(adapter);

        // The observer is bound to this activity's lifecycle, so list updates stop once it is
        // destroyed.
        getViewModel().cartItems.d(this, new LambdaObserver(new CartItemsCallback(14, this)));

        // Load the cart items in the view model's coroutine scope
        CartViewModel viewModel = getViewModel();
        // Loading runs in the view model's scope, so it survives rotation and is cancelled when
        // the view model is cleared.
        x_2.j(androidx.lifecycle.M_2.f(viewModel), null, null, new LoadCartItemsSuspend(viewModel, null), 3);
    }
}
