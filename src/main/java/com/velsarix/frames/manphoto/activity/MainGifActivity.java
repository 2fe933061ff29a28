/*
 * Lets the user cut pieces out of a photo, place them with stickers over an animated background,
 * and export the result as an animated GIF. Once mainLayout has been laid out, onCreate's layout
 * listener decodes the chosen image, fits it to the measured canvas and opens a free-hand or shape
 * crop screen. onActivityResult turns each returned bitmap into an EditableItemView, adds it to
 * mainLayout and tracks it in items, and also in featherItems if it can be feathered. Toolbar taps
 * only record selectedTool; the action runs when buttonAnim ends. Much state is passed through
 * static fields, both inside this class and to and from the other screens.
 */
package com.velsarix.frames.manphoto.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velsarix.frames.manphoto.AppConfig;
import com.velsarix.frames.manphoto.CircleProgressBar;
import com.velsarix.frames.manphoto.R;
import com.velsarix.frames.manphoto.Stickers;
import com.velsarix.frames.manphoto.util.GifEncoder;
import com.velsarix.frames.manphoto.util.ProjectStorage;
import com.velsarix.frames.manphoto.model.ItemState;
import com.velsarix.frames.manphoto.ads.AdHelper;
import com.velsarix.frames.manphoto.views.EditableItemView;
import com.velsarix.frames.manphoto.views.SomeView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

public class MainGifActivity extends Activity {

	private boolean isSaving;
	/**
	 * Reused for two decodes of the same file: first a bounds-only pass, then the real decode with
	 * the computed sample size.
	 */
	private BitmapFactory.Options decodeOptions;

	/**
	 * Count of GIF frames processed so far. It is raised on the worker thread and read on the UI
	 * thread to move the progress bar. The done button resets it to 0 before each share.
	 */
	private int progress = 0;
	/**
	 * Set when the photo crop screen returns OK. onResume reads it.
	 */
	public static boolean	cropReturned = false;

	// Gif View
	private ImageButton 		backgroundButton;
	private ImageButton 		photoButton;
	private ImageButton 		stickerButton;
	private ImageButton 		featherButton;
	private ImageButton doneButton;
	/**
	 * Tool chosen by the last toolbar tap, read when buttonAnim ends: 0 is background, 1 photo, 2
	 * sticker, 3 feather and 4 share.
	 */
	private int selectedTool;

	private LinearLayout	buttonsLayout;
	private LinearLayout loadingLayout;
	private CircleProgressBar 	progressBar;
	private RelativeLayout 		indicatorLayout;

	// Feather
	private LinearLayout	featherLayout;
	private SeekBar featherSeekBar;
	/**
	 * Last value of the feather seek bar. The OK button copies it into the current item's
	 * featherLevel.
	 */
	public static int		featherAmount = 0;

	/**
	 * Measured size of measureLayout, set once in the layout listener. createGif makes its frames
	 * at half this size.
	 */
	public static	int 				canvasWidth;
	public static	int 				canvasHeight;

	public ImageView				backgroundView;
	public  RelativeLayout mainLayout;
	public  RelativeLayout measureLayout;
	ImageView transparentLayer;

	/**
	 * Every item that has been added to mainLayout. Delete listeners remove items from it again.
	 */
	private	ArrayList<EditableItemView> items;
	private	ArrayList<EditableItemView>	featherItems;
	/**
	 * Item currently in edit. applyBlur, the feather tool and saveCurrentItem all act on this item
	 * only.
	 */
	private EditableItemView currentItem;
	String imagePath = "";
	/**
	 * Picked image after decoding, rotation and fitting. It is static, so it stays alive across
	 * instances of this screen.
	 */
	public static Bitmap		pickedBitmap=null;
	Canvas				scratchCanvas = null;

	public static	int				editMode = 0;

	/**
	 * Outputs of fitToView, read right after each call.
	 */
	public static float 				fittedWidth;
	public static float 				fittedHeight;

	public static	float			viewWidth;
	public static	float			viewHeight;
	Animation	slideUpAnim;
	Animation	slideLayoutUpAnim;
	public	static	Animation	slideDownAnim;
	Animation		buttonAnim;
	public	Animation		leftOutAnim;


	private boolean manualCrop;
	int rotation;

	/**
	 * Capture of mainLayout taken when sharing. createGif stretches it over every background
	 * frame.
	 */
	public static Bitmap		screenshot;
	public static Bitmap		previousBitmap;
	private Intent	cropIntent;
	private Intent cropShapeIntent;
	/**
	 * editMode values: 0 is none, and 2, 3, 4, 9 and 10 are the options, idle, feather, free-hand crop
	 * and shape crop modes.
	 */
	private int				modeCropFreeHand=9;
	private int				modeCropShape=10;
	/**
	 * Canvas-sized bitmap with the picked image centred on it. It is set before a crop screen is
	 * launched.
	 */
	public static Bitmap		canvasBitmap;
	ImageButton		cancelButton;
	/**
	 * True while a GIF is being built. onBackPressed ignores the back key while it is set.
	 */
	public static boolean		isProcessing;
	private Gson						gson;
	private ProjectStorage projectStorage;
	
	private Animation fadeInAnim, fadeOutAnim;
	public SharedPreferences preferences;
	int				modeOptions=2;
	int				modeIdle=3;
	int				modeFeather=4;
	ArrayList<Bitmap> bitmaps;
	public AnimationDrawable backgroundAnimation;
	/**
	 * One index chooses both the animated background drawable in setBackground and the frame set
	 * used by createGif.
	 */
	public int backgroundIndex = 0;

	/**
	 * Rebuilds the item's cropped bitmap from its original with feathered edges. A blurred mask
	 * shape is drawn first, and then the original is drawn over it with SRC_IN. The order matters:
	 * drawn the other way round, SRC_IN would have no mask to clip against. A level of 0 rebuilds
	 * it with hard edges. A missing item or a missing original leaves the current cropped bitmap
	 * unchanged.
	 */
	void applyBlur(final int blurLevel) {

		if(currentItem==null) return;
		if(currentItem.originalBitmap==null) return;

		int width = currentItem.originalBitmap.getWidth();
		int height = currentItem.originalBitmap.getHeight();

		Bitmap targetBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas targetCanvas = new Canvas(targetBitmap);
		Paint paint = new Paint();


		// The mirror is set on the canvas, so it applies both to the mask path and to the original
		// drawn after it. Mask and picture therefore stay aligned on a flipped item.
		Matrix matrix = new Matrix();
		if(currentItem.isFlipped()) {
			matrix.postScale(-1, 1, targetCanvas.getWidth() / 2, targetCanvas.getHeight() / 2);
			targetCanvas.setMatrix(matrix);
		}

		paint.setAntiAlias(true);
		// The blur radius is the level itself, in pixels. A larger level softens a wider band at
		// the mask edge.
		if(blurLevel > 0) paint.setMaskFilter(new BlurMaskFilter(blurLevel, BlurMaskFilter.Blur.NORMAL));
		Path path= new Path();

		// The points are the crop outline, in the original bitmap's coordinates. With no outline,
		// the mask is the full rectangle, so only the outer border gets softened.
		if(currentItem.points.size() > 0) {
			boolean firstPoint = false;
			for(Point point: currentItem.points) {
				if(!firstPoint) {
					path.moveTo(point.x, point.y);
					firstPoint = true;
				}
				else {
					path.lineTo(point.x, point.y);
				}
			}
			path.close();

		}else {
			path.moveTo(0, 0);
			path.lineTo(targetCanvas.getWidth(), 0);
			path.lineTo(targetCanvas.getWidth(), targetCanvas.getHeight());
			path.lineTo(0, targetCanvas.getHeight());
			path.close();
		}
		targetCanvas.drawPath(path, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		targetCanvas.drawBitmap(currentItem.originalBitmap, 0, 0, paint);

		// The new bitmap replaces the cropped one. invalidate makes the item redraw with the
		// preview at once.
		currentItem.setCropped(targetBitmap);
		currentItem.invalidate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Hides the progress indicator whenever the screen becomes visible again, for example
		// after coming back from the share screen.
		if(this.indicatorLayout!=null)
			this.indicatorLayout.setVisibility(View.INVISIBLE);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gif_layout);
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Resets the theme choice, so setBackground(0) is used if the wallpaper screen returns
		// without a new choice.
		WallpaperActivity.selectedTheme = 0;
		// backgroundView is still null at this point, so this call returns without effect.
		// onResume sets the background after the view has been found.
		this.setBackground(0);
		this.indicatorLayout = findViewById(R.id.seekbar_indicator);
		this.featherButton = findViewById(R.id.feather1);
		this.photoButton = findViewById(R.id.select_photo1);
		this.backgroundButton = findViewById(R.id.select_bg1);
		this.stickerButton = findViewById(R.id.sticker_select1);
		this.doneButton = findViewById(R.id.check_done);

		isProcessing = false;
		this.progressBar = this.findViewById(R.id.sbId);
		this.progressBar.setRadius(8);

		// Consumes every touch, so the progress bar only shows progress and cannot be dragged.
		this.progressBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		bitmaps = new ArrayList<>();

		gson = new Gson();
		
		projectStorage = new ProjectStorage(getApplicationContext());

		this.loadingLayout = findViewById(R.id.loading);
		
		backgroundView = findViewById(R.id.background_imageview);
		mainLayout = findViewById(R.id.mainRelative);
		measureLayout = findViewById(R.id.mainRelative1);
		items = new ArrayList<EditableItemView>();
		featherItems = new ArrayList<EditableItemView>();
		transparentLayer = findViewById(R.id.transparent_layout);
		
		leftOutAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.left_out);
		slideLayoutUpAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_layout_up);
		slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_layout_down);
		slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_up);
		
		this.buttonsLayout = this.findViewById(R.id.buttons);
		this.fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		this.fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);

		this.featherLayout = this.findViewById(R.id.feather_seekbar_layout);

		// saveCurrentItem stores each item's uncropped original in this folder, under the same
		// file name as its cropped PNG.
		File myDir = new File(Environment.getExternalStorageDirectory()
				.toString() + "/" + AppConfig.appName + "/.original/");
		myDir.mkdirs();

		// Each tool button only records its tool and plays buttonAnim. The work starts in the
		// animation's end listener, so it runs after the press animation.
		this.photoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				photoButton.startAnimation(buttonAnim);
				selectedTool = 1;
			}
		});

		this.stickerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stickerButton.startAnimation(buttonAnim);
				selectedTool = 2;
			}
		});

		this.backgroundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				backgroundButton.startAnimation(buttonAnim);
				selectedTool = 0;
			}
		});

		this.featherButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				featherButton.startAnimation(buttonAnim);
				selectedTool = 3;
			}
		});

		this.doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ends editing, closes the feather panel, brings the toolbar back and resets the
				// progress bar to 0. Tool 4 then starts the share when the animation ends.
				if (currentItem != null) currentItem.setInEdit(false);
				if(featherLayout.getVisibility()==View.VISIBLE) {
					featherLayout.startAnimation(slideDownAnim);
					featherLayout.setVisibility(View.INVISIBLE);
				}
				if(buttonsLayout.getVisibility()==View.INVISIBLE){
					buttonsLayout.startAnimation(fadeInAnim);
					buttonsLayout.setVisibility(View.VISIBLE);
				}
				progress=0;
				progressBar.setProgress(progress);
				selectedTool = 4;
				doneButton.startAnimation(buttonAnim);
			}
		});

		// Blank canvas with no bitmap attached.
		scratchCanvas = new Canvas();

		cancelButton = findViewById(R.id.cancell);
		
		Bitmap bit = loadResourceBitmap(getApplicationContext(), R.drawable.ic_cancel);
		
		cancelButton.setImageBitmap(bit);

		Button okButton = findViewById(R.id.okk);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (currentItem != null) {
					// Rebuilds the bitmap from the original at the stored level (0: no blur),
					// discarding the preview.
					applyBlur(currentItem.featherLevel);
				}
				featherLayout.startAnimation(slideDownAnim);
				featherLayout.setVisibility(View.INVISIBLE);
				if (buttonsLayout.getVisibility() == View.INVISIBLE) {
					buttonsLayout.startAnimation(fadeInAnim);
					buttonsLayout.setVisibility(View.VISIBLE);
				}
				editMode = 0;
			}
		});

		// Commits the previewed feather level to the item and saves the item on a worker thread.
		// The loading overlay covers the screen until onSaveFinished hides it.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadingLayout.setVisibility(View.VISIBLE);
				backgroundView.setVisibility(View.VISIBLE);
				featherLayout.startAnimation(slideDownAnim);
				featherLayout.setVisibility(View.INVISIBLE);
				editMode = 0;
				if(currentItem!=null) {
					currentItem.featherLevel=featherAmount;

					new AsyncTask() {

						@Override
						protected Object doInBackground(Object[] params) {
							return saveInBackground((String[]) params);
						}

						@Override
						protected void onPostExecute(Object result) {
							onSaveFinished((String) result);
						}

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}

						protected void onSaveFinished(String path)
						{
							super.onPostExecute(path);
							loadingLayout.setVisibility(View.GONE);
							featherLayout.setVisibility(View.INVISIBLE);
							if (buttonsLayout.getVisibility() == View.INVISIBLE) {
								buttonsLayout.startAnimation(fadeInAnim);
								buttonsLayout.setVisibility(View.VISIBLE);
							}
						}

						protected String saveInBackground(String... params)
						{
							// Runs on the worker thread. saveCurrentItem writes files and shows
							// its toast through runOnUiThread.
							saveCurrentItem();
							return null;
						}

					}.execute(new String[0]);
				}
			}
		});
		
		this.backgroundView.setVisibility(View.VISIBLE);

		this.featherSeekBar = findViewById(R.id.feather_seekbar);

		// Every change rebuilds the whole cropped bitmap through applyBlur, so the preview follows
		// the slider. It also fires when the feather tool calls setProgress with a different
		// value.
		this.featherSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				featherAmount=featherSeekBar.getProgress();
				applyBlur(featherSeekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// Runs after layout, when measureLayout has its real size. The canvas size and the image
		// fit both depend on that size.
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {

						measureLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

						// viewWidth and viewHeight keep the same measured size in float form for
						// other screens.
						canvasWidth = measureLayout.getMeasuredWidth();
						canvasHeight = measureLayout.getMeasuredHeight();
						viewWidth = canvasWidth;
						viewHeight = canvasHeight;


						float bitmapWidth = 0.0f;
						float bitmapHeight = 0.0f;

						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inSampleSize = 1;


						Bundle bundle = getIntent().getExtras();
						// Intent extras chosen by the caller: "isfrom" picks the decode path and
						// "manualacrop" picks the crop screen.
						int isFrom = bundle.getInt("isfrom");
						manualCrop = bundle.getBoolean("manualacrop");

						if (isFrom == 1)
						{
							imagePath = bundle.getString("path");

							decodeOptions = new BitmapFactory.Options();
							decodeOptions.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(imagePath, decodeOptions);

							bitmapWidth= decodeOptions.outWidth;
							bitmapHeight = decodeOptions.outHeight;

							decodeOptions.inJustDecodeBounds = false;

							// Large images are subsampled so the longer side ends near 1000
							// pixels. Example: for a longer side of 3500, the division gives 3 and
							// 3500/3 is about 1167, which is over 1000, so the size becomes 4. For
							// a longer side of 4000, it is 4 and 4000/4 is exactly 1000, so it
							// stays 4.
							if (Math.max(bitmapWidth, bitmapHeight) > 3320.0f) {
								decodeOptions.inSampleSize = (int) (Math.max(bitmapWidth, bitmapHeight) / 1000.0f);

								if ((Math.max(bitmapWidth, bitmapHeight) / decodeOptions.inSampleSize) > 1000.0f) {
									decodeOptions.inSampleSize++;
								}
							}
							else {
								decodeOptions.inSampleSize = 1;
							}

							try
							{
								MainGifActivity.pickedBitmap = BitmapFactory.decodeFile(imagePath, decodeOptions);
							}
							catch (OutOfMemoryError exception)
							{
								exception.printStackTrace();
							}
							catch (Exception exception)
							{
								exception.printStackTrace();
							}
						}
						else
						{
							// The other source is decoded at a fixed quarter size and turned
							// upright from its EXIF orientation. The path from the first branch is
							// not rotated.
							opt.inSampleSize = 4;
							imagePath = getIntent().getStringExtra("path");
							rotation = getExifRotation(MainGifActivity.this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imagePath);
							opt.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(imagePath, opt);
							opt.inJustDecodeBounds = false;

							MainGifActivity.pickedBitmap = BitmapFactory.decodeFile(imagePath, opt);

							if (MainGifActivity.pickedBitmap != null) {
								Matrix matrix = new Matrix();
								matrix.postRotate(rotation);
								try
								{
									MainGifActivity.pickedBitmap = Bitmap.createBitmap(
											MainGifActivity.pickedBitmap, 0, 0,
											MainGifActivity.pickedBitmap.getWidth(), MainGifActivity.pickedBitmap.getHeight(), matrix, true);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								bitmapWidth = MainGifActivity.pickedBitmap.getWidth();
								bitmapHeight = MainGifActivity.pickedBitmap.getHeight();
							}
							else {
								finish();
							}
						}

						// Example: an 800×600 image on a 1080×1500 canvas is landscape, so
						// fittedWidth becomes 1080 and fittedHeight 1080/1.333 = 810.
						fitToView(bitmapWidth, bitmapHeight, canvasWidth, canvasHeight);

						if (MainGifActivity.pickedBitmap != null) {
							MainGifActivity.pickedBitmap = Bitmap.createScaledBitmap(MainGifActivity.pickedBitmap, (int) fittedWidth, (int) fittedHeight, true);
						}

						Bitmap canvasBmp;
						Canvas canvas;
						canvasBmp = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
						canvas = new Canvas(canvasBmp);

						if (MainGifActivity.pickedBitmap != null) {
							// Centres the fitted image. With 1080×810 on 1080×1500, it is drawn at
							// (0, 345).
							canvas.drawBitmap(MainGifActivity.pickedBitmap, (canvas.getWidth() - MainGifActivity.pickedBitmap.getWidth()) / 2, (canvas.getHeight() - MainGifActivity.pickedBitmap.getHeight()) / 2, null);
						}

						MainGifActivity.canvasBitmap = canvasBmp;

						// Launch Crop screen from here
						if (manualCrop)
						{
							editMode = modeCropFreeHand;
							cropIntent = new Intent(getApplicationContext(), CroppingActivity.class);
							startActivityForResult(cropIntent, 65675);
						}
						else
						{
							editMode = modeCropShape;
							// Hides the feather panel in case it is open before the shape crop
							// screen opens.
							hideFeatherLayout();
							cropShapeIntent = new Intent(getApplicationContext(), CropWithShapeActivity.class);
							startActivityForResult(cropShapeIntent, 65679);
						}
						previousBitmap = MainGifActivity.pickedBitmap;
					}
				});

		// A tap on the empty layer above the background takes the current item out of edit mode.
		this.transparentLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentItem != null) {
					currentItem.setInEdit(false);
				}
			}
		});
		
		// Popup Animations
		slideLayoutUpAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_layout_up);
		
		slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_layout_down);
		
		buttonAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.button_anim);
		
		buttonAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public void onAnimationEnd(Animation animation) {

				// All the tool actions wait until the press animation has ended. The photo,
				// sticker and feather tools add a further 1000 ms delay through a Handler.
				switch(selectedTool) {
					case 0: // Theme background image
						AdHelper.show(MainGifActivity.this, new AdHelper.AdCallback() {
							@Override
							public void onFinished() {
								Intent intent = new Intent(getApplicationContext(), WallpaperActivity.class);
								startActivityForResult(intent, 144);
							}
						});

						break;

					case 1: // Photo
					{
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								// The photo crop screen is opened only if its working folder
								// exists or could be created.
								File cropDir = new File(Environment.getExternalStorageDirectory() + "/" + AppConfig.appName + "/.crop/");
								cropDir.mkdirs();
								if (cropDir.exists()) {
									Intent intent = new Intent(getApplicationContext(), Crop_Activity.class);
									startActivityForResult(intent, 2);
								}
							}
						}, 1000);
						break;
					}

					case 2: // Sticker
					{
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								Intent intent = new Intent(MainGifActivity.this, Stickers.class);
								startActivityForResult(intent, 143);
							}
						}, 1000);
						break;
					}

					case 3: // Feather
					{
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {

								// Three outcomes: no featherable item at all, a sticker selected,
								// or a featherable item. Only the last opens the panel, loaded
								// with the item's stored level.
								if (featherItems.size() == 0) {
									Toast.makeText(getApplicationContext(), "Feather can not be applied in this image", Toast.LENGTH_SHORT).show();
								} else if (currentItem.isSticker()) {
									featherLayout.setAlpha(0f);
									hideFeatherLayout();
									Toast.makeText(getApplicationContext(), "Feather can not be applied to stickers", Toast.LENGTH_SHORT).show();
								} else {
									featherLayout.setAlpha(1f);
									editMode = modeFeather;
									featherSeekBar.setProgress(currentItem.featherLevel);
									featherLayout.startAnimation(slideLayoutUpAnim);
									featherLayout.setVisibility(View.VISIBLE);
									if (buttonsLayout.getVisibility() == View.VISIBLE) {
										buttonsLayout.startAnimation(fadeOutAnim);
										buttonsLayout.setVisibility(View.INVISIBLE);
									}
									// Clears the shared drag and scale flags so that opening the
									// panel does not continue a gesture on an item.
									EditableItemView.isDragging = false;
									EditableItemView.isScaling = false;
								}
							}
						}, 1000);
						break;
					}

					case 4: // Share
					{
						shareImage();
						break;
					}

				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
		});
	}

	/**
	 * Draws the drawable at its intrinsic size into a new ARGB bitmap. Going through
	 * AppCompatDrawableManager also works for vector resources. Before Lollipop the drawable is
	 * wrapped and mutated first, so changes to it do not affect other users of the same resource.
	 */
	private static Bitmap loadResourceBitmap(final Context context, int resId) {
		Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, resId);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			drawable = DrawableCompat.wrap(drawable).mutate();
		}
		final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	private void shareImage() {

		// isSaving blocks overlapping shares. It is cleared when the GIF task ends.
		if (!this.isSaving) {
			this.isSaving = true;

			// The capture is taken on the UI thread before the task starts, so the GIF is built
			// from the layout as it looks when share is pressed.
			screenshot = captureView(mainLayout);

			new AsyncTask() {
				protected void onPostExecute(Object result)
				{
					onGifCreated((String) result);
				}

				protected void onPreExecute()
				{
					editMode = 0;
					indicatorLayout.setVisibility(View.VISIBLE);
					// Blocks the back key until onGifCreated clears the flag.
					isProcessing = true;
				}

				protected String doInBackground(Object[] params)
				{
					return createGifInBackground((String[])params);
				}

				protected String createGifInBackground(String...params)
				{
					AppConfig.lastImagePath = createGif(getApplicationContext());
					return AppConfig.lastImagePath;
				}

				protected void onGifCreated(final String path)
				{
					isProcessing = false;
					indicatorLayout.setVisibility(View.INVISIBLE);

					// The share screen opens only if a GIF file was written. It receives the file
					// path and the background index.
					if(path!=null) {
						AdHelper.show(MainGifActivity.this, new AdHelper.AdCallback() {
							@Override
							public void onFinished() {
								Intent intent = new Intent(getApplicationContext(), MyShareActivity.class);
								intent.putExtra("path_2", path);
								intent.putExtra("bgPos", backgroundIndex);
								startActivity(intent);
							}
						});
					}
					isSaving = false;
				}
			}.execute(new String[0]);
		}
	}

	public String createGif(Context context) {
		// Cleared first, so that an exception before the file path is set makes the method return
		// null.
		AppConfig.lastImagePath = null;

		try {
			ByteArrayOutputStream	gifStream = new ByteArrayOutputStream();
			GifEncoder				gifEncoder = new GifEncoder();

			gifEncoder.start(gifStream);
			gifEncoder.setDelay(100);

			// Any index outside 0 to 11 keeps the first frame set.
			int[] frameSet = frameSet1;

			switch(backgroundIndex){
				case 0:	frameSet = frameSet1; break;
				case 1:	frameSet = frameSet2; break;
				case 2:	frameSet = frameSet3; break;
				case 3:	frameSet = frameSet4; break;
				case 4:	frameSet = frameSet5; break;
				case 5:	frameSet = frameSet6; break;
				case 6:	frameSet = frameSet7; break;
				case 7:	frameSet = frameSet8; break;
				case 8:	frameSet = frameSet9; break;
				case 9: frameSet = frameSet10; break;
				case 10: frameSet = frameSet11; break;
				case 11: frameSet = frameSet12; break;
			}
			// The bar's maximum is the frame count, so progress reaches full when every frame has
			// been processed.
			progressBar.setMax(frameSet.length);
			for(int resId: frameSet)
			{
				try
				{
					Bitmap resourceBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
					// Frames are half the canvas size. For a 1080×1500 canvas each frame is
					// 540×750. The background frame and the screenshot are both stretched to fill
					// it.
					Bitmap frame = Bitmap.createBitmap(canvasWidth/2, canvasHeight/2, Bitmap.Config.ARGB_8888);

					Canvas canvas = new Canvas(frame);

					if(resourceBitmap!= null) {
						canvas.drawBitmap(resourceBitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
					}

					if(screenshot!=null) {
						canvas.drawBitmap(screenshot, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
					}

					// A frame that fails is skipped, but progress still advances, so the bar
					// always reaches its maximum.
					gifEncoder.addFrame(frame);
					if(resourceBitmap!=null) {
						resourceBitmap.recycle();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				progress++;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressBar.setProgress(progress);
					}
				});
			}

			// The whole GIF is built in memory and then written to the file in one write.
			gifEncoder.finish();

			byte[] data = gifStream.toByteArray();
			OutputStream outputStream = null;
			// The same temp file is overwritten on every share. A failed write clears the path, so
			// nothing is shared.
			AppConfig.lastImagePath = Environment.getExternalStorageDirectory().toString() + "/" + AppConfig.appName + "/.temp/" + "temp" + ".gif";

			try
			{
				File temp = new File(AppConfig.lastImagePath);
				temp.getParentFile().mkdirs();
				outputStream = new BufferedOutputStream(new FileOutputStream(AppConfig.lastImagePath));

				outputStream.write(data);
			}
			catch (IOException e1) {
				e1.printStackTrace();
				AppConfig.lastImagePath = null;
			}
			finally
			{
				if(outputStream != null)
				{
					try
					{
						outputStream.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return AppConfig.lastImagePath;
	}

	public void setBackground(int backgroundIndex) {

		if(backgroundView!=null) {

			// Twelve animated backgrounds, in the same order as frameSet1 to frameSet12 in
			// createGif. An index outside 0 to 11 throws, and the cast below requires each
			// resource to be an animation list.
			int[]	backgrounds = {R.drawable.cc,R.drawable.bb, R.drawable.aa, R.drawable.ff_3, R.drawable.dd, R.drawable.ee, R.drawable.hh_5, R.drawable.ii_8, R.drawable.jj, R.drawable.kk, R.drawable.ll, R.drawable.mm};

			backgroundView.setBackgroundResource(backgrounds[backgroundIndex]);
			this.backgroundIndex = backgroundIndex;

			backgroundAnimation = (AnimationDrawable)(backgroundView.getBackground());
			backgroundAnimation.start();
		}
	}

	
	/**
	 * Fits landscape images to the full width and portrait images to the full height, keeping the
	 * aspect ratio. Square images take the smaller canvas side. Example: 600×900 on 1080×1500
	 * gives height 1500 and width 1500×0.667 = 1000. The results go into the static fittedWidth
	 * and fittedHeight.
	 */
	public static void fitToView(float srcWidth, float srcHeight, int width, int height) {

		float ratio = srcWidth	/ srcHeight;


		if (srcWidth > srcHeight) // Landscape
		{
			fittedWidth = width;
			fittedHeight = fittedWidth / ratio;
		}
		else if (srcWidth < srcHeight) // Portrait
		{
			fittedHeight = height;

			fittedWidth = fittedHeight * ratio;
		}
		else // Square
		{
			fittedHeight = fittedWidth = Math
					.min(width, height);
		}

	}

	/**
	 * Maps only the 90, 180 and 270 degree EXIF orientations. Any other tag, a missing tag or a
	 * read error gives 0. The result is the clockwise rotation applied in onCreate.
	 */
	public int getExifRotation(Context context, Uri uri, String imgPath) {
		int rotation = 0;
		try {
			// Sends a change notice for the media content URI before the file's EXIF data is read.
			context.getContentResolver().notifyChange(uri, null);
			File imageFile = new File(imgPath);

			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90: {
					rotation = 90;
					break;
				}
				case ExifInterface.ORIENTATION_ROTATE_180: {
					rotation = 180;
					break;
				}
				case ExifInterface.ORIENTATION_ROTATE_270: {
					rotation = 270;
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotation;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

			// Free-hand crop result. The item takes the crop screen's static bitmaps and SomeView's
			// outline points, which applyBlur later uses as the feather mask. Any result other
			// than OK finishes this screen.
			case 65675:
				if (resultCode == Activity.RESULT_OK) { // From Free-hand Crop screen

					editMode = modeCropFreeHand;

					if (CroppingActivity.croppedBitmap != null) {
						EditableItemView.isDragging = false;

						final EditableItemView item = new EditableItemView(getApplicationContext(), false);

						item.setOriginal(CroppingActivity.originalBitmap);
						item.points.addAll(SomeView.points);
						item.setMyImage(CroppingActivity.croppedBitmap);

						item.setOperationListener(new EditableItemView.ItemListener() {
							@Override
							public void onDelete() {
								//Delete
								items.remove(item);
								mainLayout.removeView(item);
								try {
									featherItems.remove(item);
								} catch (Exception e) {
									e.printStackTrace();
								}

								if (featherItems.size() == 0) {
									featherLayout.setVisibility(View.INVISIBLE);
								}
							}

							@Override
							public void onSelect(EditableItemView entity) {
								//Set Current
								if (currentItem != null) {
									currentItem.setInEdit(false);
									currentItem = entity;
									currentItem.setInEdit(true);
								}
							}

							@Override
							public void onHideOptions() {
								//Hide layouts
								hideFeatherLayout();
							}

							@Override
							public boolean isFeatherVisible() {
								return featherLayout.getVisibility() == View.VISIBLE;
							}
						});

						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						mainLayout.addView(item, params);
						items.add(item);
						try {
							// Only photo and free-hand crop items go into featherItems. Shape crops and
							// stickers never do, which is why feathering reports that it cannot be
							// applied.
							featherItems.add(item);
						} catch (Exception e) {
							e.printStackTrace();
						}

						setCurrentItem(item);
						mainLayout.invalidate();
					}

				}else if(resultCode ==5455){
					finish();
				}else{
					finish();
				}
				break;
			case 65679:  // From shape Crop screen

				// Set before the result is checked, so the back key can reopen the shape screen.
				editMode = modeCropShape;

				if (resultCode == Activity.RESULT_OK) {

					if (CropWithShapeActivity.croppedBitmap != null){
						EditableItemView.isDragging = false;
						// Do not add transparent portion
						Bitmap trimmedBitmap = trimTransparent(CropWithShapeActivity.croppedBitmap);
						if (trimmedBitmap != null && trimmedBitmap.getWidth() > 0)
							addBitmapItem(trimmedBitmap);
					}
				} else if(resultCode == 5455) {
						finish();
				} else {
						finish();
				}
					break;
			case 2: // From Photo Crop Screen
                if (resultCode == Activity.RESULT_OK) {

                    // Marks that a photo crop came back. onResume reads this flag.
                    cropReturned = true;

                    EditableItemView.isDragging = false;
                    if (AppConfig.imagePath != null) {

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 1;
                        try {
                            Bitmap myImage = BitmapFactory.decodeFile(AppConfig.imagePath, options);
                            final EditableItemView item = new EditableItemView(this, false);

                            item.savedPath = AppConfig.imagePath;

                            // Must run before the image is set. It brings back the outline points,
                            // feather level and flip that were saved for this path.
                            restoreItemState(item);

                            item.setMyImage(myImage);

                            String		path = Environment.getExternalStorageDirectory().toString() + "/" + AppConfig.appName + "/.crop/";
                            // The name is the path with the .crop folder prefix removed. Example:
                            // ".../.crop/Image-42.png" gives "Image-42.png". The original is then
                            // looked up under the same name in .original.
                            String		fileName = AppConfig.imagePath.substring(path.length());
                            Bitmap		originalImage = null;

							try {
								File		f = new File(Environment.getExternalStorageDirectory().toString() + "/" + AppConfig.appName + "/.original/" + fileName);
								if(f.exists()) {
									originalImage = BitmapFactory.decodeFile(f.getAbsolutePath());
									item.setOriginal(originalImage);
								}else {
									// When no original was stored, the cropped image serves as the
									// original, so feathering works from the cropped pixels.
									originalImage = myImage;
									item.setOriginal(myImage);
								}
							}catch(Exception e) {
								e.printStackTrace();
								item.setOriginal(myImage);
							}

							if(originalImage == null)	{
                                Toast.makeText(getApplicationContext(), "Image not avaiable", Toast.LENGTH_LONG).show();
                                finish();
                            }

                            item.setOperationListener(new EditableItemView.ItemListener() {
                                @Override
                                public void onDelete() {
                                    //Delete
                                    items.remove(item);
                                    mainLayout.removeView(item);
                                    try {
                                        featherItems.remove(item);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (featherItems.size() == 0) {
                                        featherLayout.setVisibility(View.INVISIBLE);
                                    }
                                }

                                @Override
                                public void onSelect(EditableItemView entity) {
                                    //Set Current
                                    currentItem.setInEdit(false);
                                    currentItem = entity;
                                    currentItem.setInEdit(true);
                                }

                                @Override
                                public void onHideOptions() {
                                    //Hide layouts
                                    hideFeatherLayout();
                                }

                                @Override
                                public boolean isFeatherVisible() {
                                    return featherLayout.getVisibility() == View.VISIBLE;
                                }
                            });

                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            mainLayout.addView(item, params);
                            items.add(item);
                            try {
                                featherItems.add(item);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            setCurrentItem(item);

                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Cleared in every case, so a later result cannot reuse this path.
                            AppConfig.imagePath = null;
                        }
                    }
                }
				break;

			case 143:  // Sticker Return code 	

				// The sticker screen reports its choice through static fields. The flag is
				// consumed here, so one choice adds only one sticker.
				if(Stickers.stickerSelected) {

					Stickers.stickerSelected = false;
					addResourceItem(Stickers.selectedSticker);
				}
				break;

			case 144: // Theme Return code 

                // Applies the theme chosen on the wallpaper screen, or 0 if it set none.
                setBackground(WallpaperActivity.selectedTheme);
                backgroundAnimation.start();
                break;
		}
		// Requests garbage collection after each result, since results often replace large
		// bitmaps.
		System.gc();
	}

	/**
	 * Scans every pixel with getPixel to find the box around all pixels with alpha above 0. The
	 * box is stored as min x, min y, max x and max y. Example: visible pixels at x 10 to 20 and y
	 * 5 to 8 give an 11×4 crop starting at (10, 5). If no pixel is visible, the max stays below
	 * the min and the method returns null.
	 */
	Bitmap trimTransparent(Bitmap src) {
		int dst_bound[] = new int[4];

		dst_bound[0] = src.getWidth();
		dst_bound[1] = src.getHeight();
		dst_bound[2] = -1;
		dst_bound[3] = -1;

		for(int  i=0 ; i<src.getHeight() ; i++) {
			for(int j=0 ; j<src.getWidth() ; j++) {
				int alpha = ((src.getPixel(j, i)>>24)&0xFF);
				if(alpha>0) {
					if(j>dst_bound[2]) {
						dst_bound[2] = j;
					}
					if(j<dst_bound[0]){
						dst_bound[0] = j;
					}
					if(i>dst_bound[3]){
						dst_bound[3] = i;
					}
					if(i<dst_bound[1]){
						dst_bound[1] = i;
					}
				}
			}
		}

		if((dst_bound[2]<dst_bound[0])||(dst_bound[3]<dst_bound[1])) {
			return null;
		}
		Bitmap dst = Bitmap.createBitmap(src, dst_bound[0],
				dst_bound[1],
				dst_bound[2]-dst_bound[0]+1,
				dst_bound[3]-dst_bound[1]+1);

		return dst;
	}

	/**
	 * Adds a shape crop as an item created with the true flag. It goes into items only, never
	 * featherItems, so it cannot be feathered. Its delete listener only needs to update items.
	 */
	public void addBitmapItem(Bitmap bitmap) {

		this.hideFeatherLayout();

		final EditableItemView item = new EditableItemView(this, true);
		item.setBitmap(bitmap);

		item.setOperationListener(new EditableItemView.ItemListener() {
			@Override
			public void onDelete() {
				//Delete
				items.remove(item);
				mainLayout.removeView(item);
			}

			@Override
			public void onSelect(EditableItemView entity) {
				//Set Current
				currentItem.setInEdit(false);
				currentItem = entity;
				currentItem.setInEdit(true);
			}

			@Override
			public void onHideOptions() {

			}

			@Override
			public boolean isFeatherVisible() {
				return featherLayout.getVisibility() == View.VISIBLE;
			}
		});

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mainLayout.addView(item, params);

		items.add(item);

		setCurrentItem(item);
	}

	/**
	 * Adds a sticker from a drawable resource and selects it. Like addBitmapItem, it keeps the
	 * item out of featherItems.
	 */
	public void addResourceItem(int resource) {

		this.hideFeatherLayout();

		final EditableItemView item = new EditableItemView(this, true);
		item.setImageResource(resource);

		item.setOperationListener(new EditableItemView.ItemListener() {
			@Override
			public void onDelete() {
				//Delete
				items.remove(item);
				mainLayout.removeView(item);
			}

			@Override
			public void onSelect(EditableItemView entity) {
				//Set Current
				currentItem.setInEdit(false);
				currentItem = entity;
				currentItem.setInEdit(true);
			}

			@Override
			public void onHideOptions() {

			}

			@Override
			public boolean isFeatherVisible() {
				return featherLayout.getVisibility() == View.VISIBLE;
			}
		});

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mainLayout.addView(item, params);

		items.add(item);

		setCurrentItem(item);
	}


	@Override
	protected void onResume() {
		super.onResume();

		isProcessing = false;

		// When a sticker is selected, the feather panel is made invisible and the method returns
		// early, so the background is not reapplied or restarted.
		if (currentItem != null) {
			if (currentItem.isSticker()) {
				featherLayout.setAlpha(0f);
				return;
			}
			featherLayout.setAlpha(1f);
		}

		this.setBackground(this.backgroundIndex);

		if(!cropReturned) {
			this.setBackground(this.backgroundIndex);
			cropReturned = false;
		}

		// setBackground replaces the background drawable, so its animation is started again and
		// the view redrawn.
		this.backgroundAnimation.start();
		this.backgroundView.invalidate();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Frames for background 0, in playback order. Each frameSet lists the frames of one
	 * background. Most have 8 frames, frameSet5 has 6, and frameSet11 and frameSet12 have 5. The
	 * count sets the progress maximum and the GIF length.
	 */
	public int[] frameSet1 = {
			R.drawable.gif1_1,
			R.drawable.gif1_2,
			R.drawable.gif1_3,
			R.drawable.gif1_4,
			R.drawable.gif1_5,
			R.drawable.gif1_6,
			R.drawable.gif1_7,
			R.drawable.gif1_8
	};

	public int[] frameSet2 =  {
			R.drawable.gif2_1,
			R.drawable.gif2_2,
			R.drawable.gif2_3,
			R.drawable.gif2_4,
			R.drawable.gif2_5,
			R.drawable.gif2_6,
			R.drawable.gif2_7,
			R.drawable.gif2_8
	};

	public int[] frameSet3 =  {
			R.drawable.gif3_1,
			R.drawable.gif3_2,
			R.drawable.gif3_3,
			R.drawable.gif3_4,
			R.drawable.gif3_5,
			R.drawable.gif3_6,
			R.drawable.gif3_7,
			R.drawable.gif3_8
	};

	public int[] frameSet4 =  {
			R.drawable.gif4_1,
			R.drawable.gif4_2,
			R.drawable.gif4_3,
			R.drawable.gif4_4,
			R.drawable.gif4_5,
			R.drawable.gif4_6,
			R.drawable.gif4_7,
			R.drawable.gif4_8
	};

	public int[] frameSet5 =  {
			R.drawable.gif5_1,
			R.drawable.gif5_2,
			R.drawable.gif5_3,
			R.drawable.gif5_4,
			R.drawable.gif5_5,
			R.drawable.gif5_6
	};

	public int[] frameSet6 =  {
			R.drawable.gif6_1,
			R.drawable.gif6_2,
			R.drawable.gif6_3,
			R.drawable.gif6_4,
			R.drawable.gif6_5,
			R.drawable.gif6_6,
			R.drawable.gif6_7,
			R.drawable.gif6_8
	};

	public int[] frameSet7 =  {
			R.drawable.gif7_1,
			R.drawable.gif7_2,
			R.drawable.gif7_3,
			R.drawable.gif7_4,
			R.drawable.gif7_5,
			R.drawable.gif7_6,
			R.drawable.gif7_7,
			R.drawable.gif7_8
	};

	public int[] frameSet8 =  {
			R.drawable.gif8_1,
			R.drawable.gif8_2,
			R.drawable.gif8_3,
			R.drawable.gif8_4,
			R.drawable.gif8_5,
			R.drawable.gif8_6,
			R.drawable.gif8_7,
			R.drawable.gif8_8
	};

	public int[] frameSet9 =  {
			R.drawable.gif9_1,
			R.drawable.gif9_2,
			R.drawable.gif9_3,
			R.drawable.gif9_4,
			R.drawable.gif9_5,
			R.drawable.gif9_6,
			R.drawable.gif9_7,
			R.drawable.gif9_8
	};

	public int[] frameSet10 =  {
			R.drawable.gif10_1,
			R.drawable.gif10_2,
			R.drawable.gif10_3,
			R.drawable.gif10_4,
			R.drawable.gif10_5,
			R.drawable.gif10_6,
			R.drawable.gif10_7,
			R.drawable.gif10_8
	};

	public int[] frameSet11 =  {
			R.drawable.gif11_1,
			R.drawable.gif11_2,
			R.drawable.gif11_3,
			R.drawable.gif11_4,
			R.drawable.gif11_5
	};

	public int[] frameSet12 =  {
			R.drawable.gif12_1,
			R.drawable.gif12_2,
			R.drawable.gif12_3,
			R.drawable.gif12_4,
			R.drawable.gif12_5
	};

	/**
	 * Writes the current item's cropped bitmap as a PNG into the .crop folder and records where it
	 * went in savedPath. The first save of an item also stores its state and its uncropped
	 * original. Later saves reuse the file name and only update the state. It runs on a worker
	 * thread.
	 */
	public void saveCurrentItem()
	{
		try
		{
			File 			file = new File(Environment.getExternalStorageDirectory().toString() + "/" + AppConfig.appName + "/.crop/");

			file.mkdirs();

			Random 			random = new Random();

			// A new item gets a name of the form Image-N.png, with N from 0 to 9999.
			int 			r = random.nextInt(10000);
			String			path = Environment.getExternalStorageDirectory().toString() + "/" + AppConfig.appName + "/.crop/";
			String			name = "Image-" + r + ".png";

			if (currentItem != null )
			{
				if (currentItem.savedPath != null) { // Exists
					int		length = path.length();
					// Gets the file name back from the saved path by removing the folder prefix.
					// This relies on savedPath starting with that same folder.
					name = currentItem.savedPath.substring(length);

					updateItemState(currentItem);
				}
				else { // Image created first time, so persist its state

					// The state is stored under the full PNG path. restoreItemState looks it up by
					// that same path when the photo crop screen returns it.
					persistItemState(path + name, currentItem);

					// Save Original Content
					if(currentItem.originalBitmap != null) {

						File		myDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + AppConfig.appName + "/.original/");
						myDir.mkdirs();

						File 		file2 = new File (myDir, name );
						if (file2.exists ())
							file2.delete ();
						try
						{
							FileOutputStream 	picOut = new FileOutputStream(file2);
							currentItem.originalBitmap.compress(Bitmap.CompressFormat.PNG, 100, picOut);
							picOut.flush();
							picOut.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}

				if (currentItem.croppedBitmap == null)
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MainGifActivity.this, "Image Path not available", Toast.LENGTH_SHORT).show();
						}
					});
				else
				{
					file = new File(file, name);
					if (file.exists ())
						file.delete ();
					FileOutputStream fOut = null;
					try {
						fOut = new FileOutputStream(file);

						currentItem.croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
						fOut.flush();
						fOut.close();

						if (currentItem != null)
							currentItem.savedPath = file.getAbsolutePath();

					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the outline points, feather level and flip of a new item as JSON, under the given
	 * path.
	 */
	private void persistItemState(String path, EditableItemView item) {

		ItemState 	 state = new ItemState();
		state.setPath(path);
		state.setPoints(item.points);
		state.setFeatherLevel(item.featherLevel);
		state.setFlipped(item.isFlipped());

		String		 jsonString = gson.toJson(state);
		projectStorage.save(jsonString, path);
	}

	/**
	 * A stored feather level of 0 or an empty point list counts as absent and keeps the item's
	 * current value. Flip is always taken from the stored state. Load errors are logged and leave
	 * the item unchanged.
	 */
	private void restoreItemState(EditableItemView item) {
		try {
			ItemState	state = projectStorage.load(gson, item.savedPath);
			if (state != null) {

				if (item.savedPath == null) {
					item.savedPath = state.getPath();
				}

				if (state.getFeatherLevel() != 0) item.featherLevel = state.getFeatherLevel();
				if (state.getPoints().size() > 0) item.points = state.getPoints();

				item.setFlipped(state.isFlipped());
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like persistItemState, but updates the record of an item that has already been saved, under
	 * its savedPath.
	 */
	private void updateItemState(EditableItemView item) {

		if (item == null)
			return;

		ItemState	state = new ItemState();
		state.setPath(item.savedPath);
		state.setPoints(item.points);
		state.setFeatherLevel(item.featherLevel);
		state.setFlipped(item.isFlipped());

		String		jsonString = gson.toJson(state);
		projectStorage.update(jsonString, item.savedPath);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// While a GIF is being built, the back key does nothing. Otherwise editMode decides what
		// happens: options and feather close their panels and show the toolbar, the two crop modes
		// reopen their crop screen, idle only clears the mode, and mode 0 leaves the screen.
		if (!isProcessing) {

			if(this.indicatorLayout.getVisibility()==View.VISIBLE) {
				this.indicatorLayout.setVisibility(View.INVISIBLE);
			}

            if (editMode == modeOptions) {

                if (buttonsLayout.getVisibility() == View.INVISIBLE) {
                    buttonsLayout.startAnimation(fadeInAnim);
                    buttonsLayout.setVisibility(View.VISIBLE);
                }
                editMode = 0;
            }
            else if (editMode == modeFeather) {

                if (featherLayout.getVisibility() == View.VISIBLE) {
                    featherLayout.startAnimation(slideDownAnim);
                    featherLayout.setVisibility(View.INVISIBLE);
                }

                if (buttonsLayout.getVisibility() == View.INVISIBLE) {
                    buttonsLayout.startAnimation(fadeInAnim);
                    buttonsLayout.setVisibility(View.VISIBLE);
                }

                editMode = 0;
            }
            else if (editMode == modeCropFreeHand) { // Free-hand Crop Screen

                cropIntent = new Intent(getApplicationContext(),
                        CroppingActivity.class);
                startActivityForResult(cropIntent, 65675);
                editMode = 0;

            }
            else if (editMode == modeCropShape) { // Crop Shape Screen

                cropShapeIntent = new Intent(getApplicationContext(),
                        CropWithShapeActivity.class);
                startActivityForResult(cropShapeIntent, 65679);
                editMode = 0;

            }
            else if(editMode==modeIdle) {
                editMode=0;
            }
            else
            {
                super.onBackPressed();
            }
        }
	}

	/**
	 * Draws the view tree at its current size into a new bitmap. A null view, or any failure such
	 * as a view that has not been laid out, is logged and returns null.
	 */
	public Bitmap captureView(View view) {
		Bitmap 		image = null;

		try {
			if (view == null)
				throw new Exception ();

			image = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(image);
			view.draw(canvas);
		}
		catch (Exception e) {
			Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
		}

		return image;
	}

	/**
	 * Takes the previous item out of edit mode before the new one enters it, so at most one item
	 * shows edit controls through this method.
	 */
	private void setCurrentItem(EditableItemView entity) {
		if (currentItem != null) {
			currentItem.setInEdit(false);
		}
		currentItem = entity;
		currentItem.setInEdit(true);
	}

	/**
	 * Slides the feather panel down only if it is showing, so calling it while the panel is hidden
	 * plays no animation.
	 */
	public void hideFeatherLayout() {

		if(featherLayout.getVisibility()==View.VISIBLE) {
			featherLayout.startAnimation(slideDownAnim);
			featherLayout.setVisibility(View.INVISIBLE);
		}
	}
}
