/*
 * Drives a photo-framing screen: the user's photo sits in one drawing viewport, a frame image is
 * laid over it, and stickers and preset texts go into a second viewport above. Shared fields hold
 * the chosen category and frame, the previous category, a tint colour and a vertical offset, and
 * every click handler reads or changes them. The two viewports exist only after the first layout
 * pass has run cargarViewPort, so any handler that touches idvp or idvp2 depends on that pass. The
 * save button captures rl_marco_view to a private image and opens Guardar with its path.
 */
package com.allelix.collectionframes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ads.server.toptrendingapps.CommonAds;
import com.taltelor.cargarguardar.AAAConfigCargarGuardar;
import com.taltelor.cargarguardar.In_CargarImagen;
import com.taltelor.cargarguardar.In_FotoSeleccionadaListener;
import com.taltelor.cargarguardar.In_GuardadoCompletado;
import com.taltelor.cargarguardar.In_GuardarImagen;
import com.taltelor.inapp.AAAConfigInApp;
import com.taltelor.inapp.In_InappManager;
import com.taltelor.photoeditor.Modulo_Photo_Editor;
import com.talrerel.fotos.viewport.In_DrawViewPort;
import com.talrerel.fotos.viewport.In_ViewPort_gestorTextosPredefinidos;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

/**
 * Most menu and premium decisions are per category, so arrays in VariablesGlobales are indexed
 * with categoria-1.
 */
public class AnyadirMarco extends AppCompatActivity {
    /**
     * Root view of the composed picture; it is resized in cargarViewPort, moved by subirContenedor
     * and centrarContenedor, and passed to guardarPrivado on save.
     */
    FrameLayout rl_marco_view;
    /**
     * Parent of idvp, the viewport that receives the camera or gallery photo.
     */
    FrameLayout contenedorImagenes;
    /**
     * Shows the full-size frame drawable named m_<categoria>_<frame>, drawn with a MULTIPLY tint
     * when filtro_color_marco is set.
     */
    ImageView frame;
    /**
     * One-based category taken from the "tema" extra; category buttons change it, and thumbnails,
     * stickers and the colour list all read it.
     */
    int categoria = 1;
    /**
     * One-based number of the frame now shown; with categoria_anterior it is the key under which
     * the preset texts are saved.
     */
    int marco_actual =1;
    /**
     * Tint for frames and thumbnails; TRANSPARENT means none, so cambiarMarco falls back to the
     * plain resource.
     */
    int filtro_color_marco = Color.TRANSPARENT;
    /**
     * Category of the frame whose texts are loaded in idvp2; category buttons leave it alone and
     * only cambiarMarco updates it.
     */
    int categoria_anterior = 1;
    /**
     * Filled with 22 typefaces by inicializarTipografias.
     */
    Typeface tipografias[];
    /**
     * Y position that centres rl_marco_view in its parent, set in cargarViewPort; it stays 0 until
     * then, so centrarContenedor just raises the view before that.
     */
    int contenedor_y_centrada = 0;
    /**
     * Both are null until cargarViewPort runs on the first global layout of rl_marco_view.
     */
    In_DrawViewPort idvp,idvp2;


    /**
     * Builds the window, registers the photo and editor callbacks, loads the starting frame and
     * thumbnails, and sets up the sticker list. It defers the viewports until layout and wires
     * every toolbar button. The back dispatcher callback is registered last, so system back and
     * the home button both reach atras.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setStatusBarColor only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and
        // the translucent-status flag is cleared.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(Color.parseColor("#58bab8"));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_anyadir_frame_nuevo);


        // Registers the listener before any cargarImagen call can deliver a photo; the popup is
        // hidden on success and failure alike.
        In_CargarImagen.inicializar(this, new In_FotoSeleccionadaListener() {
            @Override
            public void onFotoSeleccionada(Bitmap fotoSeleccionada) {

                findViewById(R.id.popup_camara_galeria).setVisibility(View.GONE);

                // A null bitmap is what this callback gets when decoding fails, so the user sees a
                // memory warning and the current photo stays.
                if(fotoSeleccionada!=null) {

                    idvp.papelera();

                    idvp.addLayerFillCenter(fotoSeleccionada);

                }else{
                    Toast.makeText(AnyadirMarco.this, "LOW MEMORY, error loading image. Try to load smaller image, or close running applications on background.", Toast.LENGTH_LONG).show();
                }

            }
        });

        // The edited bitmap replaces the current photo in idvp through the same two calls as a
        // newly loaded one; a null result changes nothing.
        Modulo_Photo_Editor.preparar(this, new Modulo_Photo_Editor.PhotoEditorListener() {
            @Override
            public void onPhotoEditResult(Bitmap fotoSeleccionada, String ruta_imagen_editada) {
                if(fotoSeleccionada!=null) {
                    idvp.papelera();
                    idvp.addLayerFillCenter(fotoSeleccionada);
                }
            }
        });

        frame = findViewById(R.id.marco);
        rl_marco_view = findViewById(R.id.rl_marco_view);
        contenedorImagenes = findViewById(R.id.img);




        // Typefaces load synchronously from assets here, before the first layout.
        inicializarTipografias();

        // The interstitial is skipped if either the no-ads or the full purchase is owned.
        if(!In_InappManager.isComprado(AAAConfigInApp.ID_NOADS,this) && !In_InappManager.isComprado(AAAConfigInApp.ID_FULL,this))CommonAds.mostrarInterstitial("1",this);
        // The text manager is sized from FRAMES_POR_CATEGORIA before any frame's texts are saved
        // or loaded.
        In_ViewPort_gestorTextosPredefinidos.inicializar( VariablesGlobales.FRAMES_POR_CATEGORIA);
        // The starting category doubles as categoria_anterior, so the first cambiarMarco saves
        // texts under the category that was really shown.
        categoria_anterior = categoria =  getIntent().getIntExtra("tema",1);
        inicializarBotonesCategoriasStickers();
        // Only category 30 shows the frame colour list.
        if(categoria==30)iniciarBotonesColoresMarcos();
        // The starting frame is always number 1 of the category, for example m_4_1 for tema 4.
        frame.setImageResource(getResources().getIdentifier("m_" + categoria + "_" + marco_actual, "drawable", getPackageName()));
        recargarMiniaturasMarcos();

        // Horizontal sticker strip; its adapter reads categoria on every bind, so
        // notifyDataSetChanged is enough to switch categories.
        rv_stickers = findViewById(R.id.rv_stickers);
        rv_stickers.setHasFixedSize(true);
        LinearLayoutManager layout = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        rv_stickers.setLayoutManager(layout);
        // Each row is a bare FrameLayout; binding rebuilds its children from scratch, so recycled
        // rows never keep an old sticker or lock overlay.
        adapter_stickers = new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                FrameLayout frameLayout = new FrameLayout(AnyadirMarco.this);
                return new ViewHolderStickers(frameLayout);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

                // Categories without stickers show those of the first one
                final int categoria_actual =((VariablesGlobales.num_stickers[categoria-1])!=0 ? categoria : 1 );


                // Sticker drawables are named s_<category>_<n> with n starting at 1, so adapter
                // position 0 maps to s_<category>_1.
                final int ID = getResources().getIdentifier("s_"+categoria_actual+"_"+(position+1),"drawable",getPackageName());
                ViewHolderStickers vh = (ViewHolderStickers) holder;
                vh.padre.removeAllViews();
                ImageView imageView = new ImageView(AnyadirMarco.this);
                FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
                int margen = getResources().getDimensionPixelSize(R.dimen.tam10);
                params.setMargins(margen,margen,margen,margen);
                imageView.setLayoutParams(params);
                imageView.setImageResource(ID);
                imageView.setAdjustViewBounds(true);
                vh.padre.addView(imageView);


                // A sticker is locked only when every condition holds: it is not the first, the
                // category is above 23 and not 30, neither the full nor the designs purchase is
                // owned, the store is enabled, and ABRIR_TODO is off. For example, position 2 in
                // category 25 without those purchases is locked.
                if(position>=1 && categoria>23 && (categoria!=30) && !In_InappManager.isComprado(AAAConfigInApp.ID_FULL,AnyadirMarco.this) && !In_InappManager.isComprado(AAAConfigInApp.ID_DESIGNS,AnyadirMarco.this)&& VariablesGlobales.tienda && !VariablesGlobales.ABRIR_TODO) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(AnyadirMarco.this, Tienda.class);
                            startActivity(intent);

                        }
                    });

                    // The lock badge shares the sticker's params, and END gravity puts it at the
                    // right edge over the faded sticker.
                    ImageView image_block  = new ImageView(AnyadirMarco.this);
                    image_block.setImageResource(R.drawable.marco_block);
                    image_block.setAdjustViewBounds(true);
                    image_block.setLayoutParams(params);
                    params.gravity = Gravity.END;
                    imageView.setAlpha(0.5f);
                    vh.padre.addView(image_block);

                }else{
                    // The anonymous listener keeps the resource id in its own field, set through
                    // setID, instead of capturing the local.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        int resId;

                        @Override
                        public void onClick(View view) {
                            // The bitmap is decoded at click time, so each tap adds a fresh layer
                            // to idvp2.
                            Bitmap resource = BitmapFactory.decodeResource(getResources(), resId);
                            idvp2.addLayer(resource);
                        }

                        View.OnClickListener setID(int id) {
                            resId = id;
                            return this;
                        }
                    }.setID(ID));
                }
            }

            @Override
            public int getItemCount() {
                // Same fallback as onBindViewHolder, so a category with zero stickers lists as
                // many items as category 1.
                int categoria_actual =(VariablesGlobales.num_stickers[categoria-1])!=0 ? categoria : 1 ;
                return VariablesGlobales.num_stickers[categoria_actual-1];
            }
        };
        rv_stickers.setAdapter(adapter_stickers);


        // Width and height of rl_marco_view are only known after layout, so the banner and
        // viewport setup wait for this. The listener removes itself first so they run once.
        findViewById(R.id.rl_marco_view).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                findViewById(R.id.rl_marco_view).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if(!In_InappManager.isComprado(AAAConfigInApp.ID_NOADS,AnyadirMarco.this) && !In_InappManager.isComprado(AAAConfigInApp.ID_FULL,AnyadirMarco.this))CommonAds.mostrarBanner(R.id.banner,"1",AnyadirMarco.this);
                cargarViewPort();
            }
        });

        contenedorImagenes.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });




        // Clears selection in both viewports, then goes through onBackPressed, which the
        // dispatcher sends to atras.
        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                idvp.desseleccionar();
                idvp2.desseleccionar();
                onBackPressed();

            }
        });
        // Shows or hides idvp2's text tools.
        findViewById(R.id.texto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                idvp2.texto_mostrarOcultar();

            }
        });
        // Opens the source popup; the camera and gallery buttons and back are what close it.
        findViewById(R.id.camara).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.popup_camara_galeria).setVisibility(View.VISIBLE);
            }
        });
        // Consumes clicks so they don't reach the views behind the popup
        findViewById(R.id.popup_camara_galeria).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        findViewById(R.id.popup_cam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Requests an image MAX_TAM_IMAGEN_WIDTH_PANTALLA (1.5) times the viewport width; for
                // example, a 720 px viewport asks for 1080 px.
                In_CargarImagen.cargarImagen(In_CargarImagen.Modo.Camara, (int)(idvp.getWidth()*AAAConfigCargarGuardar.MAX_TAM_IMAGEN_WIDTH_PANTALLA));

            }
        });
        findViewById(R.id.popup_gal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                In_CargarImagen.cargarImagen(In_CargarImagen.Modo.Galeria, (int)(idvp.getWidth()*AAAConfigCargarGuardar.MAX_TAM_IMAGEN_WIDTH_PANTALLA));
            }
        });
        // Clears selection in both viewports before the capture starts.
        findViewById(R.id.siguiente).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                idvp.desseleccionar();
                idvp2.desseleccionar();

                // The save runs with a completion callback; Guardar opens only once guardarPrivado
                // reports the saved path.
                In_GuardarImagen.guardarPrivado(rl_marco_view, AnyadirMarco.this, new In_GuardadoCompletado() {
                    @Override
                    public void guardadoCompletado(String RUTA_IMAGEN) {
                        Intent intent = new Intent(AnyadirMarco.this, Guardar.class);
                        intent.putExtra("nombre_archivo", RUTA_IMAGEN);
                        startActivity(intent);
                    }
                });
            }
        });

        // Toggles the frame panel: closing recentres the picture, and opening closes every other
        // panel first, then raises the picture to Y 0.
        findViewById(R.id.marcos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View contenedor_marcos = findViewById(R.id.contenedor_marcos);
                // When closing, the picture returns to contenedor_y_centrada and the button
                // highlight is cleared.
                if(contenedor_marcos.getVisibility()==View.VISIBLE) {
                    contenedor_marcos.setVisibility(View.GONE);
                    findViewById(R.id.contenedor_submenus_categorias).setVisibility(View.GONE);
                    centrarContenedor();
                    findViewById(R.id.marcos).setBackgroundColor(Color.TRANSPARENT);
                }
                else {
                    // desseleccionarMenu hides all panels and recentres, then subirContenedor
                    // raises the picture again. Thumbnails are rebuilt in case categoria changed
                    // while this panel was closed.
                    desseleccionarMenu();
                    recargarMiniaturasMarcos();
                    contenedor_marcos.setVisibility(View.VISIBLE);
                    subirContenedor();
                    findViewById(R.id.contenedor_submenus_categorias).setVisibility(View.VISIBLE);

                    RecyclerView rv_col_marcos = findViewById(R.id.rv_col_marcos);
                    // The colour list appears with the frame panel only for category 30; its
                    // adapter is rebuilt each time it opens.
                    if(categoria==30) {
                        rv_col_marcos.setVisibility(View.VISIBLE);
                        iniciarBotonesColoresMarcos();

                    }else{
                        rv_col_marcos.setVisibility(View.GONE);
                    }

                    findViewById(R.id.marcos).setBackgroundColor(Color.parseColor("#3d9094"));

                }
            }
        });

        // Same toggle pattern as the frame panel; opening it always hides the colour list, since
        // that list belongs to frames.
        findViewById(R.id.stickers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View contenedor_stickers = findViewById(R.id.contenedor_stickers);
                if(contenedor_stickers.getVisibility()==View.VISIBLE) {
                    contenedor_stickers.setVisibility(View.GONE);
                    centrarContenedor();
                    findViewById(R.id.contenedor_submenus_categorias).setVisibility(View.GONE);
                    findViewById(R.id.stickers).setBackgroundColor(Color.TRANSPARENT);
                }
                else {
                    desseleccionarMenu();
                    contenedor_stickers.setVisibility(View.VISIBLE);
                    findViewById(R.id.contenedor_submenus_categorias).setVisibility(View.VISIBLE);
                    subirContenedor();
                    RecyclerView rv_col_marcos = findViewById(R.id.rv_col_marcos);
                    rv_col_marcos.setVisibility(View.GONE);
                    findViewById(R.id.stickers).setBackgroundColor(Color.parseColor("#3d9094"));
                }
            }
        });




        // The pulsing badge and faded filter button mark the filter editor as locked. They are
        // skipped only with the store on and the filters or full purchase owned.
        if((In_InappManager.isComprado(AAAConfigInApp.ID_FULL,this) || In_InappManager.isComprado(AAAConfigInApp.ID_FILTERS,this)) && VariablesGlobales.tienda){
            findViewById(R.id.exclamacion_noads).setVisibility(View.GONE);
        }else{
            findViewById(R.id.editar_filtros).setAlpha(0.5f);
            // Scales from 100% to 70% around the view centre over one second, reversing forever.
            ScaleAnimation pulso = new ScaleAnimation(1.f, 0.7f, 1f, 0.7f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            pulso.setRepeatMode(Animation.REVERSE);
            pulso.setDuration(1000);
            pulso.setRepeatCount(Animation.INFINITE);
            ImageView exclamacion =  findViewById(R.id.exclamacion_noads);
            exclamacion.startAnimation(pulso);
        }

        // Opens the editor when allowed, otherwise the store; any exception while reading the last
        // photo path or launching shows "Image unavailable".
        findViewById(R.id.editar_filtros).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                try {

                    // The editor is free when the store is disabled, or when the filters or full
                    // purchase is owned.
                    if(In_InappManager.isComprado(AAAConfigInApp.ID_FILTERS,AnyadirMarco.this) || In_InappManager.isComprado(AAAConfigInApp.ID_FULL,AnyadirMarco.this) || !(VariablesGlobales.tienda)){

                        String ruta_image_seleccionada = In_CargarImagen.getRutaUltimaFotoCargada(AnyadirMarco.this);

                        // Nothing happens if no photo has been loaded yet, that is, a null or
                        // empty path.
                        if(ruta_image_seleccionada!=null && ruta_image_seleccionada.length()>0) Modulo_Photo_Editor.lanzarEditor(ruta_image_seleccionada,AnyadirMarco.this);
                    }else{
                        Intent intent = new Intent(AnyadirMarco.this, Tienda.class);
                        startActivity(intent);
                    }
                }catch (Exception e){
                    Toast.makeText(AnyadirMarco.this, "Image unavailable", Toast.LENGTH_LONG).show();
                }



            }
        });


        // Enabled from creation, so every back press goes to atras and never straight to the
        // default finish.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                atras();
            }
        });
    }

    /**
     * Rebuilds the frame strip for the current category: one thumbnail per frame from
     * mini_m_<categoria>_1 up to FRAMES_POR_CATEGORIA[categoria-1]. Each unlocked thumbnail
     * applies its frame, and each locked one opens the store.
     */
    private void recargarMiniaturasMarcos() {
        LinearLayout ll_marcos = findViewById(R.id.ll_marcos);
        ll_marcos.removeAllViews();
        // The count comes from the category's slot in FRAMES_POR_CATEGORIA; category 3 with 12
        // frames gives thumbnails 1 to 12.
        for(int i=1;i<=VariablesGlobales.FRAMES_POR_CATEGORIA[categoria-1]; i++){
            FrameLayout frameLayout = new FrameLayout(this);
            ImageView miniatura = new ImageView(this);
            miniatura.setImageResource(getResources().getIdentifier("mini_m_" + categoria + "_" + i, "drawable", getPackageName()));
            LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(10,5,10,10);
            frameLayout.setLayoutParams(params);


            miniatura.setBackgroundColor(Color.WHITE);
            miniatura.setAdjustViewBounds(true);

            frameLayout.addView(miniatura);
            // The click handler passes categoria as read at click time, and the strip is rebuilt
            // whenever categoria changes while the panel is visible.
            if(!checkIfMarcoPremium(i,categoria)) {
                frameLayout.setOnClickListener(new View.OnClickListener() {
                    int indice;
                    @Override
                    public void onClick(View view) {
                        cambiarMarco(indice,categoria);
                    }
                    View.OnClickListener setIndice(int i){
                        indice=i;
                        return this;
                    }
                }.setIndice(i));

                // The "new" badge goes on the first FRAMES_NUEVOS[categoria-1] thumbnails and only
                // on unlocked ones; with a value of 2, frames 1 and 2 get it.
                if(i<=VariablesGlobales.FRAMES_NUEVOS[categoria-1]) {
                    miniatura = new ImageView(this);
                    miniatura.setImageResource(R.drawable.marco_new);
                    miniatura.setAdjustViewBounds(true);
                    frameLayout.addView(miniatura);
                }

            }else{
                // A locked thumbnail is dimmed to half opacity and covered by the block image.
                miniatura.setAlpha(0.5f);
                miniatura = new ImageView(this);
                miniatura.setImageResource(R.drawable.marco_block);
                miniatura.setAdjustViewBounds(true);
                frameLayout.addView(miniatura);
                frameLayout.setOnClickListener(new View.OnClickListener() {
                    int indice;
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(AnyadirMarco.this, Tienda.class);
                        startActivity(intent);
                    }
                    View.OnClickListener setIndice(int i){
                        indice=i;
                        return this;
                    }
                }.setIndice(i));
            }


            ll_marcos.addView(frameLayout);
        }
    }


    /**
     * Decides whether frame i of a category needs a purchase. ABRIR_TODO unlocks everything, and
     * frame 1 is always free. Categories from 23 up, except 30, need the designs or full purchase.
     * Other categories need the resources or full purchase only when MARCOS_PREMIUM marks the
     * frame.
     */
    private boolean checkIfMarcoPremium(int i, int categoria) {
        if(VariablesGlobales.ABRIR_TODO) return false;
        else if(i<=1)return false;
        else{
            if(categoria>=23 && categoria!=30 ){

                if(!In_InappManager.isComprado(AAAConfigInApp.ID_DESIGNS,this) && !In_InappManager.isComprado(AAAConfigInApp.ID_FULL,this))return true;
                else return false;
            }else{
                if(In_InappManager.isComprado(AAAConfigInApp.ID_RESOURCES,this) || In_InappManager.isComprado(AAAConfigInApp.ID_FULL,this)){
                    return false;
                }else{
                    // The flag table is indexed with the one-based frame number, so frame 4 of
                    // category 2 reads MARCOS_PREMIUM[1][4].
                    return (VariablesGlobales.MARCOS_PREMIUM[categoria-1][i]);
                }
            }

        }
    }

    /**
     * Adds one category button per num_stickers entry, with icons icon_1 to icon_N. Tapping one
     * switches the category shared by the sticker and frame panels.
     */
    private void inicializarBotonesCategoriasStickers() {
        LinearLayout ll_categorias = findViewById(R.id.ll_cat_stickers);
        View horizontalScrollView = findViewById(R.id.hsv_cat_stickers);
        horizontalScrollView.setVisibility(View.VISIBLE);
        for(int i=1; i<=VariablesGlobales.num_stickers.length; i++){
            ImageView imageView = new ImageView(this);
            imageView.setImageResource( getResources().getIdentifier("icon_" + i, "drawable", getPackageName()));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            imageView.setAdjustViewBounds(true);


            ll_categorias.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                int indice;
                @Override
                public void onClick(View view) {
                    // Only categoria changes here; the frame on screen, marco_actual and
                    // categoria_anterior stay until a thumbnail is tapped.
                    categoria=indice;

                    adapter_stickers.notifyDataSetChanged();

                    // If the frame panel is closed, its thumbnails wait until it is reopened, and
                    // the marcos button rebuilds them then.
                    if(findViewById(R.id.contenedor_marcos).getVisibility()==View.VISIBLE){
                        recargarMiniaturasMarcos();
                        RecyclerView rv_col_marcos = findViewById(R.id.rv_col_marcos);
                        if(indice==30) {
                            rv_col_marcos.setVisibility(View.VISIBLE);
                            iniciarBotonesColoresMarcos();

                        }else{
                            rv_col_marcos.setVisibility(View.GONE);
                        }
                    }

                }
                View.OnClickListener setIndice(int i){
                    indice=i;
                    return this;
                }

            }.setIndice(i));
        }



    }

    /**
     * Fills the colour list with one swatch per colores_marcos entry. Tapping a swatch stores its
     * colour in filtro_color_marco and retints the thumbnails; the large frame is retinted only on
     * the next cambiarMarco.
     */
    private void iniciarBotonesColoresMarcos() {
        RecyclerView rv_col_marcos = findViewById(R.id.rv_col_marcos);
        rv_col_marcos.setVisibility(View.VISIBLE);
        rv_col_marcos.setHasFixedSize(true);
        LinearLayoutManager layout = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        rv_col_marcos.setLayoutManager(layout);
        RecyclerView.Adapter adapter_colores = new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                FrameLayout frameLayout = new FrameLayout(AnyadirMarco.this);
                return new ViewHolderStickers(frameLayout);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ViewHolderStickers vh = (ViewHolderStickers) holder;
                vh.padre.removeAllViews();

                ImageView color = new ImageView(AnyadirMarco.this);
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse,
                // which would fail the bind.
                int colorID = Color.parseColor(VariablesGlobales.colores_marcos[position]);
                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.color_base);
                Drawable drawable = new BitmapDrawable(getResources(), b);
                drawable.setColorFilter(colorID, PorterDuff. Mode. MULTIPLY);

                color.setImageDrawable(drawable);
                color.setAdjustViewBounds(true);

                ImageView borde = new ImageView(AnyadirMarco.this);
                borde.setImageResource(R.drawable.color_borde);
                borde.setAdjustViewBounds(true);

                vh.padre.addView(color);
                vh.padre.addView(borde);

                // The parsed colour is fixed into the listener through setColor, so each swatch
                // keeps its own value.
                color.setOnClickListener(new View.OnClickListener() {
                    int c = Color.TRANSPARENT;
                    @Override
                    public void onClick(View view) {
                        filtro_color_marco=c;
                        anyadir_filtro_color_minimarcos();
                    }
                    View.OnClickListener setColor(int i){
                        c = i;
                        return this;
                    }
                }.setColor(colorID));
            }

            @Override
            public int getItemCount() {
                return VariablesGlobales.colores_marcos.length;
            }
        };
        rv_col_marcos.setAdapter(adapter_colores);
    }

    /**
     * Applies filtro_color_marco as a MULTIPLY filter to each thumbnail image. The thumbnail is
     * child 0 of its FrameLayout, so the badge and lock overlays added after it stay untinted. A
     * child that fails the casts is skipped.
     */
    public void anyadir_filtro_color_minimarcos(){


            LinearLayout ll_marcos = findViewById(R.id.ll_marcos);

        for(int i=0;i<ll_marcos.getChildCount(); i++){
            try {

                FrameLayout frame = (FrameLayout)ll_marcos.getChildAt(i);
                View view = frame.getChildAt(0);
                if(view instanceof ImageView){
                    ImageView mini_marco_imageView = (ImageView)view;
                    (mini_marco_imageView).getDrawable().setColorFilter(filtro_color_marco, PorterDuff. Mode. MULTIPLY);
                }

            }catch (Exception e){

            }
        }


    }


    /**
     * Closes the sticker, frame and category panels, clears both button highlights and recentres
     * the picture. Callers that open a panel raise the picture again afterwards.
     */
    public void desseleccionarMenu() {
        findViewById(R.id.contenedor_stickers).setVisibility(View.GONE);
        findViewById(R.id.contenedor_marcos).setVisibility(View.GONE);
        findViewById(R.id.contenedor_submenus_categorias).setVisibility(View.GONE);
        findViewById(R.id.stickers).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.marcos).setBackgroundColor(Color.TRANSPARENT);
        centrarContenedor();
    }

    /**
     * Shows frame `marco` of the given category and swaps the preset texts. The texts for the old
     * pair (categoria_anterior, marco_actual) are saved first, then both fields move to the new
     * pair, idvp2 is emptied and the new pair's texts are loaded. Reversing that order would save
     * the texts under the new frame's key.
     */
    private void cambiarMarco(int marco, int categoria) {
        //Cambiar textos
        In_ViewPort_gestorTextosPredefinidos.guardarInfoLayersTexto(categoria_anterior,marco_actual,idvp2);
        categoria_anterior = categoria;
        marco_actual = marco;
        idvp2.vaciarTextos();
        In_ViewPort_gestorTextosPredefinidos.cargarInfoLayersTexto(categoria,marco_actual,idvp2,this);

        // With a tint set, the frame is decoded to a bitmap so a MULTIPLY filter can be applied.
        // For example, a red tint darkens white areas of the frame to red and leaves transparent
        // pixels transparent.
        if(filtro_color_marco!= Color.TRANSPARENT) {
            Bitmap b = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("m_" + categoria + "_" + marco, "drawable", getPackageName()));
            Drawable drawable = new BitmapDrawable(getResources(), b);
            drawable.setColorFilter(filtro_color_marco, PorterDuff. Mode. MULTIPLY);
            frame.setImageDrawable(drawable);

        }else frame.setImageResource(getResources().getIdentifier("m_" + categoria + "_" + marco, "drawable", getPackageName()));
        idvp.desseleccionar();
        idvp2.desseleccionar();
    }

    /**
     * Index k holds fuente(k+1); createFromAsset throws if an asset file is missing.
     */
    private void inicializarTipografias() {
        tipografias = new Typeface[22];
        tipografias[0] = Typeface.createFromAsset(getAssets(), "fonts/fuente1.ttf");
        tipografias[1] = Typeface.createFromAsset(getAssets(), "fonts/fuente2.ttf");
        tipografias[2] = Typeface.createFromAsset(getAssets(), "fonts/fuente3.ttf");
        tipografias[3] = Typeface.createFromAsset(getAssets(), "fonts/fuente4.otf");
        tipografias[4] = Typeface.createFromAsset(getAssets(), "fonts/fuente5.ttf");
        tipografias[5] = Typeface.createFromAsset(getAssets(), "fonts/fuente6.ttf");
        tipografias[6] = Typeface.createFromAsset(getAssets(), "fonts/fuente7.otf");
        tipografias[7] = Typeface.createFromAsset(getAssets(), "fonts/fuente8.ttf");
        tipografias[8] = Typeface.createFromAsset(getAssets(), "fonts/fuente9.otf");
        tipografias[9] = Typeface.createFromAsset(getAssets(), "fonts/fuente10.ttf");
        tipografias[10] = Typeface.createFromAsset(getAssets(), "fonts/fuente11.otf");
        tipografias[11] = Typeface.createFromAsset(getAssets(), "fonts/fuente12.ttf");
        tipografias[12] = Typeface.createFromAsset(getAssets(), "fonts/fuente13.ttf");
        tipografias[13] = Typeface.createFromAsset(getAssets(), "fonts/fuente14.ttf");
        tipografias[14] = Typeface.createFromAsset(getAssets(), "fonts/fuente15.ttf");
        tipografias[15] = Typeface.createFromAsset(getAssets(), "fonts/fuente16.otf");
        tipografias[16] = Typeface.createFromAsset(getAssets(), "fonts/fuente17.ttf");
        tipografias[17] = Typeface.createFromAsset(getAssets(), "fonts/fuente18.ttf");
        tipografias[18] = Typeface.createFromAsset(getAssets(), "fonts/fuente19.otf");
        tipografias[19] = Typeface.createFromAsset(getAssets(), "fonts/fuente20.otf");
        tipografias[20] = Typeface.createFromAsset(getAssets(), "fonts/fuente21.ttf");
        tipografias[21] = Typeface.createFromAsset(getAssets(), "fonts/fuente22.ttf");
    }


    /**
     * Reads Typeface's private static field sSystemFontMap by reflection and logs every
     * name-to-typeface entry. On any failure it prints the stack trace and returns null.
     */
    private Map<String, Typeface> getSystemFontMap() {
        Map<String, Typeface> systemFontMap = null;
        try {
            Typeface defaultTypeFace = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            Field field = Typeface.class.getDeclaredField("sSystemFontMap");
            field.setAccessible(true);
            Object fontObject = field.get(defaultTypeFace);
            systemFontMap = (Map<String, Typeface>)fontObject;

            for(Map.Entry<String, Typeface> entry : systemFontMap.entrySet())
            {

                String string = entry.getKey() + " ---> " + entry.getValue() +"\n";
                Log.d("FontMap", string);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return systemFontMap;
    }

    /**
     * Handles back in order: close the camera/gallery popup, else the sticker panel, else the
     * frame panel, else ask to quit. Only the last case leaves the screen, by opening AnyadirTema
     * and finishing this activity on "yes".
     */
    public void atras(){
        if(findViewById(R.id.popup_camara_galeria).getVisibility()==View.VISIBLE){
            findViewById(R.id.popup_camara_galeria).setVisibility(View.GONE);
        }else if(findViewById(R.id.contenedor_stickers).getVisibility()==View.VISIBLE) {
            desseleccionarMenu();
            findViewById(R.id.contenedor_stickers).setVisibility(View.GONE);
        }else if(findViewById(R.id.contenedor_marcos).getVisibility()==View.VISIBLE){
            desseleccionarMenu();
            findViewById(R.id.contenedor_marcos).setVisibility(View.GONE);
        }else{
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.quit);
            alertDialog
                    .setMessage(R.string.salir_qm)
                    .setCancelable(true)
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {

                                    Intent intent = new Intent(AnyadirMarco.this, AnyadirTema.class);
                                    startActivity(intent);

                                    AnyadirMarco.this.finish();
                                }
                            })
                    .setNegativeButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }

    /**
     * Moves the picture to the top of its parent while a panel is open.
     */
    public void subirContenedor(){
        View contenedor_img = findViewById(R.id.rl_marco_view);
        contenedor_img.setY(0);
    }

    /**
     * Returns the picture to the offset worked out in cargarViewPort.
     */
    public void centrarContenedor(){
        View contenedor_img = findViewById(R.id.rl_marco_view);
        contenedor_img.setY(contenedor_y_centrada);
    }

    /**
     * Sizes rl_marco_view to a fixed aspect ratio, records its centring offset and creates both
     * viewports. idvp holds the photo and is not selectable; idvp2 sits on the text layer, gets
     * its fonts and loads preset texts once laid out.
     */
    public void cargarViewPort() {
        View contenedor_img = findViewById(R.id.rl_marco_view);
        int ancho = contenedor_img.getWidth();
        int alto  = contenedor_img.getHeight();

        // The height is 1.18125 times the width; a 720 px wide container becomes 720 by 850 px,
        // since 850.5 is truncated.
        float tamano_predeterminado = 1.0f + 0.18125f;

        int ancho_nuevo = ancho;
        int alto_nuevo = ((int) (ancho * tamano_predeterminado));
        FrameLayout.LayoutParams parametros = new FrameLayout.LayoutParams(ancho_nuevo, alto_nuevo);
        contenedor_img.setLayoutParams(parametros);

        // Half the unused height becomes the centred Y: with a 1200 px tall parent and an 850 px
        // picture, (1200 - 850) / 2 gives 175.
        float exceso = (alto - alto_nuevo) / 2;
        contenedor_y_centrada = (int) exceso;

        // The picture starts at the top, not at the centred offset.
        contenedor_img.setY(0);

        FrameLayout capa_texto = findViewById(R.id.capa_texto);

        // idvp is built here, in the first layout pass, so the photo and editor callbacks only
        // work after this runs.
        idvp = new In_DrawViewPort(this);
        idvp.setSeleccionable(false);
        contenedorImagenes.addView(idvp);

        idvp2 = new In_DrawViewPort(this);

        // Preset texts are loaded only once idvp2 has been laid out; the listener removes itself
        // so this happens once.
        idvp2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                idvp2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                In_ViewPort_gestorTextosPredefinidos.cargarInfoLayersTexto(categoria,marco_actual,idvp2,AnyadirMarco.this);
            }
        });

        // Fonts are registered from fuente2 to fuente22, with fuente1 added last.
        idvp2.texto_add_fuente("fonts/fuente2.ttf");
        idvp2.texto_add_fuente("fonts/fuente3.ttf");
        idvp2.texto_add_fuente("fonts/fuente4.otf");
        idvp2.texto_add_fuente("fonts/fuente5.ttf");
        idvp2.texto_add_fuente("fonts/fuente6.ttf");
        idvp2.texto_add_fuente("fonts/fuente7.otf");
        idvp2.texto_add_fuente("fonts/fuente8.ttf");
        idvp2.texto_add_fuente("fonts/fuente9.otf");
        idvp2.texto_add_fuente("fonts/fuente10.ttf");
        idvp2.texto_add_fuente("fonts/fuente11.otf");
        idvp2.texto_add_fuente("fonts/fuente12.ttf");
        idvp2.texto_add_fuente("fonts/fuente13.ttf");
        idvp2.texto_add_fuente("fonts/fuente14.ttf");
        idvp2.texto_add_fuente("fonts/fuente15.ttf");
        idvp2.texto_add_fuente("fonts/fuente16.otf");
        idvp2.texto_add_fuente("fonts/fuente17.ttf");
        idvp2.texto_add_fuente("fonts/fuente18.ttf");
        idvp2.texto_add_fuente("fonts/fuente19.otf");
        idvp2.texto_add_fuente("fonts/fuente20.otf");
        idvp2.texto_add_fuente("fonts/fuente21.ttf");
        idvp2.texto_add_fuente("fonts/fuente22.ttf");
        idvp2.texto_add_fuente("fonts/fuente1.ttf");

        // idvp2 is added to capa_texto only after its listener and fonts are set up.
        capa_texto.addView(idvp2);

    }

    private RecyclerView rv_stickers;
    private RecyclerView.Adapter adapter_stickers;
    /**
     * Wraps the FrameLayout of one sticker or colour row; binding clears padre and refills it, so
     * a recycled holder keeps no old children.
     */
    class ViewHolderStickers extends RecyclerView.ViewHolder{

        FrameLayout padre;
        public ViewHolderStickers(@NonNull View itemView) {
            super(itemView);
            padre = (FrameLayout)itemView;

        }
    }


    /**
     * Rechecks purchases each time the screen comes back, for example after the store, and unlocks
     * the filter button and hides the watermark without rebuilding the screen.
     */
    @Override
    public void onResume() {
        super.onResume();


        // This branch only ever unlocks: it hides the pulsing badge and restores full opacity to
        // the filter button. The opposite case is left as onCreate set it.
        if(In_InappManager.isComprado(AAAConfigInApp.ID_FILTERS,this) || In_InappManager.isComprado(AAAConfigInApp.ID_FULL,this) || !(VariablesGlobales.tienda)){
            findViewById(R.id.exclamacion_noads).setVisibility(View.GONE);
            findViewById(R.id.exclamacion_noads).setAlpha(0.0f);
            findViewById(R.id.editar_filtros).setAlpha(1.0f);
        }

        // The watermark view is hidden with the full or watermark purchase, or when the store is
        // disabled.
        if(In_InappManager.isComprado(AAAConfigInApp.ID_FULL,this) || In_InappManager.isComprado(AAAConfigInApp.ID_WATERMARK,this) || !(VariablesGlobales.tienda)){
            findViewById(R.id.marca_agua).setVisibility(View.GONE);
        }

    }

}
