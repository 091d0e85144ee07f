package hotchemi.android.rate;

public final class R {
  public static final class string {
    

    public static final int rta_dialog_cancel=0x7f0600aa;

 
    public static final int rta_dialog_message=0x7f0600ab;

   
    public static final int rta_dialog_no=0x7f0600ac;

    
    public static final int rta_dialog_ok=0x7f0600ad;


    public static final int rta_dialog_title=0x7f0600ae;
    public static final int rate_dialog_cancel = 0x7f06009b;
    public static final int rate_dialog_message = 0x7f06009c;
    public static final int rate_dialog_no = 0x7f06009d;
    public static final int rate_dialog_ok = 0x7f06009e;
    public static final int rate_dialog_title = 0x7f06009f;
  }
  public static final class style {
    public static final int CustomLollipopDialogStyle = 0x7f0c0000;
  }
}
