package product.clicklabs.jugnoo.promotion.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A scratch-card reward given at a ride's end: the coupon to scratch and its texts.
 */
public class Promo implements Serializable {

	@SerializedName("promo_id")
	@Expose
	private int promoId;
	@SerializedName("title")
	@Expose
	private String title;
	@SerializedName("text")
	@Expose
	private String text;

	public Promo(int promoId, String title, String text) {
		this.promoId = promoId;
		this.title = title;
		this.text = text;
	}

	public int getPromoId() {
		return promoId;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}
}
