package product.clicklabs.jugnoo.home;

import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.wallet.UserDebtDialog;

class HomeActivity$158$5$1 implements UserDebtDialog.Callback {
    final HomeActivity$158$5 this$2;

    HomeActivity$158$5$1(HomeActivity$158$5 homeActivity_158_5) {
        this.this$2 = homeActivity_158_5;
    }

    @Override
    public void onDebtSettled(double remaining) {
        MyApplication.getInstance().getWalletCore().setDebtInfo(null);
        this.this$2.this$1.this$0.refreshHomeUi();
    }
}
