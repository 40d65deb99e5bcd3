package net.minecraft;

/** TradeOffer: one or two items to pay, an item to get, and how often it can be done. */
public class class_1914 {
    private final class_1799 firstBuy, secondBuy, sell;
    private final int maxUses, merchantExperience;
    private int uses;

    public class_1914(class_1799 firstBuy, class_1799 secondBuy, class_1799 sell, int uses, int maxUses) {
        this(firstBuy, secondBuy, sell, uses, maxUses, 1);
    }

    /** with the experience the merchant gains from each trade */
    public class_1914(class_1799 firstBuy, class_1799 secondBuy, class_1799 sell, int uses, int maxUses, int merchantExperience) {
        // Plain stacks stand in for the game's traded items, and no price multiplier, special
        // price or demand is kept, so prices never change.
        this.firstBuy = firstBuy;
        this.secondBuy = secondBuy;
        this.sell = sell;
        this.uses = uses;
        this.maxUses = maxUses;
        this.merchantExperience = merchantExperience;
    }

    /** getMerchantExperience */
    int standinExperience() { return merchantExperience; }

    /** getDisplayedFirstBuyItem */
    public class_1799 method_19272() { return firstBuy.method_7972(); }
    /** getDisplayedSecondBuyItem */
    public class_1799 method_19273() { return secondBuy.method_7972(); }
    /** getSellItem */
    public class_1799 method_8250() { return sell.method_7972(); }
    /** copySellItem */
    public class_1799 method_18019() { return sell.method_7972(); }
    /** getUses */
    public int method_8249() { return uses; }
    /** isDisabled: used up */
    public boolean method_8255() { return uses >= maxUses; }
    /** use */
    public void method_8244() { uses++; }

    /** matchesBuyItems: both payments are there in the needed amounts */
    public boolean method_16952(class_1799 first, class_1799 second) {
        return pays(first, firstBuy) && pays(second, secondBuy);
    }

    /**
     * Only the item and the count are compared, not the components the game also matches.
     */
    private static boolean pays(class_1799 given, class_1799 needed) {
        if (needed.method_7960()) return true;
        return !given.method_7960() && given.method_7909() == needed.method_7909() && given.method_7947() >= needed.method_7947();
    }

    /** depleteBuyItems: takes the payment off the two input stacks; false if they do not pay */
    public boolean method_18029(class_1799 first, class_1799 second) {
        if (!method_16952(first, second)) return false;
        first.method_7934(firstBuy.method_7947());
        if (!secondBuy.method_7960()) second.method_7934(secondBuy.method_7947());
        return true;
    }
}
