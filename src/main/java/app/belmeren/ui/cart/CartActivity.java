/*
 * Shows the cart as a vertical list. A lazily created CartViewModel exposes cartItems, and the
 * activity observes it into a ShopItemAdapter. onCreate then starts a coroutine that loads the
 * items. The load runs in the view model's scope, so it is cancelled when the view model is
 * cleared, not when the activity is recreated.
 */
package app.belmeren.ui.cart;

import callbacks.CartItemsCallback;

import app.cart.ui.CartStoreProviderLambda;
import app.cart.ui.CartViewModel;
import app.cart.ui.LoadCartItemsSuspendKt;
import app.shop.ui.LambdaObserver;
import app.shop.ui.ShopItemAdapter;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.ViewModelLazy;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.belmeren.R;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Reflection;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import listeners.AddToCartListener;

public final class CartActivity extends AppCompatActivity {
    /**
     * ViewModelLazy takes the store, factory and extras producers in that order. Here all three
     * are the same lambda class, told apart only by its first argument (1, 0, 2).
     */
    public final ViewModelLazy viewModelDelegate = new ViewModelLazy(
            Reflection.getOrCreateKotlinClass(CartViewModel.class),
            new CartStoreProviderLambda(this, 1),
            new CartStoreProviderLambda(this, 0),
            new CartStoreProviderLambda(this, 2)
    );

    public final CartViewModel getViewModel() {
        // The first call creates the view model. Later calls, including after recreation, return
        // the instance kept in this activity's store.
        return (CartViewModel) this.viewModelDelegate.getValue();
    }

    public ShopItemAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        RecyclerView cartRecyclerView = findViewById(R.id.cartRecyclerView);
        cartRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The callback adds a given item through this activity's view model.
        adapter = new ShopItemAdapter(new AddToCartListener(0, this));
        cartRecyclerView.setAdapter(adapter);

        getViewModel().cartItems.observe(this, new LambdaObserver(new CartItemsCallback(14, this)));

        // Load the cart items in the view model's coroutine scope
        CartViewModel viewModel = getViewModel();
        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, cont) -> LoadCartItemsSuspendKt.LoadCartItemsSuspend(viewModel, cont));
    }
}
