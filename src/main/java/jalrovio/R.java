package jalrovio;

public final class R {
    public static final class attr {
        public static final int StrokeTextStyle = 0x7f010000;
        public static final int cropImageStyle = 0x7f010002;
        public static final int highlightColor = 0x7f010030;
        public static final int riv_border_color = 0x7f010069;
        public static final int riv_border_width = 0x7f010068;
        public static final int riv_corner_radius = 0x7f010067;
        public static final int riv_mutate_background = 0x7f01006a;
        public static final int riv_oval = 0x7f01006b;
        public static final int riv_tile_mode = 0x7f01006c;
        public static final int riv_tile_mode_x = 0x7f01006d;
        public static final int riv_tile_mode_y = 0x7f01006e;
        public static final int showHandles = 0x7f010032;
        public static final int showThirds = 0x7f010031;
        public static final int stv_solidColor = 0x7f010081;
        public static final int stv_stroke = 0x7f010082;
        public static final int stv_strokeColor = 0x7f010080;
    }
    public static final class array {
        public static final int image_from = 0x7f070001;
    }
    public static final class color {
        public static final int crop__button_bar = 0x7f090017;
        public static final int crop__button_text = 0x7f090018;
        public static final int crop__selector_focused = 0x7f090019;
        public static final int crop__selector_pressed = 0x7f09001a;
    }
    public static final class dimen {
        public static final int crop__bar_height = 0x7f0a003d;
    }
    public static final class drawable {
        public static final int crop__divider = 0x7f020047;
        public static final int crop__ic_cancel = 0x7f020048;
        public static final int crop__ic_done = 0x7f020049;
        public static final int crop__selectable_background = 0x7f02004a;
        public static final int crop__texture = 0x7f02004b;
        public static final int crop__tile = 0x7f02004c;
        public static final int ic_launcher = 0x7f02005c;
    }
    public static final class id {
        public static final int always = 0x7f0b0018;
        public static final int btn_cancel = 0x7f0b00bb;
        public static final int btn_done = 0x7f0b00bc;
        public static final int changing = 0x7f0b0019;
        public static final int clamp = 0x7f0b002a;
        public static final int crop_image = 0x7f0b00ba;
        public static final int done_cancel_bar = 0x7f0b0070;
        public static final int mirror = 0x7f0b002b;
        public static final int never = 0x7f0b001a;
        public static final int repeat = 0x7f0b002c;
    }
    public static final class layout {
        public static final int crop__activity_crop = 0x7f040037;
        public static final int crop__layout_done_cancel = 0x7f040038;
    }
    public static final class style {
        public static final int Crop = 0x7f0e008b;
        public static final int Crop_ActionButton = 0x7f0e008c;
        public static final int Crop_ActionButtonText = 0x7f0e008d;
        public static final int Crop_ActionButtonText_Cancel = 0x7f0e008e;
        public static final int Crop_ActionButtonText_Done = 0x7f0e008f;
        public static final int Crop_DoneCancelBar = 0x7f0e0090;
    }
    public static final class styleable {
        public static final int[] CropImageView = { 0x7f010030, 0x7f010031, 0x7f010032 };
        public static final int CropImageView_highlightColor = 0;
        public static final int CropImageView_showHandles = 2;
        public static final int CropImageView_showThirds = 1;
        public static final int[] RoundedImageView = { 0x0101011d, 0x7f010067, 0x7f010068, 0x7f010069, 0x7f01006a, 0x7f01006b, 0x7f01006c, 0x7f01006d, 0x7f01006e };
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_riv_border_color = 3;
        public static final int RoundedImageView_riv_border_width = 2;
        public static final int RoundedImageView_riv_corner_radius = 1;
        public static final int RoundedImageView_riv_mutate_background = 4;
        public static final int RoundedImageView_riv_oval = 5;
        public static final int RoundedImageView_riv_tile_mode = 6;
        public static final int RoundedImageView_riv_tile_mode_x = 7;
        public static final int RoundedImageView_riv_tile_mode_y = 8;
        public static final int[] StrokeTextView = { 0x7f010080, 0x7f010081, 0x7f010082 };
        public static final int StrokeTextView_stv_solidColor = 1;
        public static final int StrokeTextView_stv_stroke = 2;
        public static final int StrokeTextView_stv_strokeColor = 0;
    }
    public static final class string {
        public static final int crop__cancel = 0x7f0d001a;
        public static final int crop__done = 0x7f0d001b;
        public static final int crop__pick_error = 0x7f0d001c;
        public static final int crop__saving = 0x7f0d001d;
        public static final int crop__wait = 0x7f0d001e;
    }
}
