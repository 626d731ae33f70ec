package jp.co.selvibex.wespo;

/**
 * The attribute sets that the custom views read; each is R.styleable of the same name
 * (res/values/attrs.xml), its attributes in the index order that the view reads.
 */
public final class StyleableAttrs {
    private StyleableAttrs() {
    }

    public static final int[] BarcodeView = R.styleable.BarcodeView;
    public static final int[] pointView = R.styleable.pointView;
    public static final int[] rewardBarScaleView = R.styleable.rewardBarScaleView;
    public static final int[] CircleProgressBar = R.styleable.CircleProgressBar;
    public static final int[] WespoTextComponent = R.styleable.WespoTextComponent;
    public static final int[] DrawerMenuItem = R.styleable.DrawerMenuItem;
    public static final int[] BadgeView = R.styleable.BadgeView;
    public static final int[] CouponDentClipImageView = R.styleable.CouponDentClipImageView;
    public static final int[] RewardPointView = R.styleable.RewardPointView;
    public static final int[] RewardNumberView = R.styleable.RewardNumberView;
    public static final int[] WespoFacilityView = R.styleable.WespoFacilityView;
    public static final int[] ExchangeAccordionMenu = R.styleable.ExchangeAccordionMenu;
}
