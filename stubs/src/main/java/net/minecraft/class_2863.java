package net.minecraft;

/** SelectMerchantTradeC2SPacket: the client chose a trade; the open merchant handler selects it and fills the payment. */
public class class_2863 implements class_2596 {
    private final int tradeId;

    public class_2863(int tradeId) {
        this.tradeId = tradeId;
    }

    @Override
    public void standinApply(class_310 client) {
        if (client.field_1724 == null || !(client.field_1724.field_7512 instanceof class_1728 h)) return;
        h.method_7650(tradeId);
        h.method_20215(tradeId);
        if (client.field_1755 instanceof class_492 s && s.method_17577() == h) s.field_19161 = tradeId;
    }
}
