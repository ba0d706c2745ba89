/*
 * Shows the theme-picking screen: a list of categories in a random order, and an optional featured
 * image for special dates, with ads shown unless a no-ads or full purchase is owned. onCreate
 * shuffles the shared static VariablesGlobales.ORDEN_CATEGORIAS in place, then the adapter reads
 * it by position, so the list order and the category number behind each row come from that same
 * array. Tapping a row or the featured image logs analytics events and calls nextActivity, which
 * opens AnyadirMarco with the chosen category number as the "tema" extra and closes this screen.
 * Back returns to Splash.
 */
package com.allelix.collectionframes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ads.server.toptrendingapps.CommonAds;
import com.taltelor.fechas.ModuloKT_Fechas;
import com.taltelor.fechas.ModuloKT_FechasKt;
import com.taltelor.inapp.AAAConfigInApp;
import com.taltelor.inapp.In_InappManager;

import java.util.Calendar;
import java.util.Random;

/**
 * Activity that lists the 31 categories and hands the chosen one on to AnyadirMarco.
 */
public class AnyadirTema extends Activity {
    Window window;
    RecyclerView recyclerView;
    RecyclerView.Adapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        window = this.getWindow();

        // requestWindowFeature only takes effect before setContentView, so this must stay above
        // it.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        // setStatusBarColor is honoured only while the window draws the system bar backgrounds and
        // the translucent-status flag is cleared, hence these two flag changes first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.parseColor("#FFFFFF"));

        setContentView(R.layout.activity_anyadir_tema);

        final FrameLayout banner = findViewById(R.id.banner);

        // The interstitial is skipped if either of the two purchases is owned.
        if(!In_InappManager.isComprado(AAAConfigInApp.ID_NOADS,this) && !In_InappManager.isComprado(AAAConfigInApp.ID_FULL,this)){

            CommonAds.mostrarInterstitial("1",this);
        }


        // The banner ad is loaded only once the banner frame has been laid out; the listener
        // removes itself first so later layout passes don't load another banner.
        banner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                banner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if(!In_InappManager.isComprado(AAAConfigInApp.ID_NOADS,AnyadirTema.this) && !In_InappManager.isComprado(AAAConfigInApp.ID_FULL,AnyadirTema.this)){
                    CommonAds.mostrarBanner(R.id.banner, "1", AnyadirTema.this);
                }

            }
        });


        // Runs before the list is built so the featured image is set up from the layout's
        // ImageView.
        cargarTemaDestacado();

        // Shuffled on every onCreate; because the array is static, the new order also stays for
        // any other code reading it.
        shuffleArray(VariablesGlobales.ORDEN_CATEGORIAS);

        recyclerView= findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager= new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);


        // Each row is built by hand in onBindViewHolder; the holder is only an empty full-width
        // FrameLayout.
        mAdapter= new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                FrameLayout padre = new FrameLayout(AnyadirTema.this);
                padre.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));

                return new MyViewHolder(padre);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                MyViewHolder myViewHolder = (MyViewHolder)holder;
                // Holders are recycled, so the old row content must be cleared or rows would stack
                // up inside one holder.
                myViewHolder.padre.removeAllViews();

                LinearLayout lfila = new LinearLayout(AnyadirTema.this);
                lfila.setOrientation(LinearLayout.VERTICAL);

                // Empty full-width frame added at the top of each row, above the inflated category
                // item.
                FrameLayout barra = new FrameLayout(AnyadirTema.this);
                barra.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

                lfila.addView(barra);

                // Inflated with no parent, so the item's root layout params from XML are not
                // applied; it is added to lfila below.
                View fila = getLayoutInflater().inflate(R.layout.categoria_item,null);
                // The anonymous listener keeps its own copy of the category number and list
                // position, filled by setIndice, because onClick cannot see the bind-time position
                // later.
                fila.setOnClickListener(new View.OnClickListener() {
                    int posicion;
                    int indice;
                    @Override
                    public void onClick(View v) {

                        String sindice = indice+"";
                        String sposicion = posicion+"";
                        // Numbers below 10 get a leading zero so the event names sort evenly, e.g.
                        // position 4 and category 12 log click_posicion_04 and click_categoria_12.
                        if(indice<10)sindice="0"+sindice;
                        if(posicion<10)sposicion="0"+sposicion;


                        CommonAds.registrarEvento(AnyadirTema.this,"click_posicion_"+sposicion,1);
                        CommonAds.registrarEvento(AnyadirTema.this,"click_categoria_"+sindice,1);



                        nextActivity(indice);
                    }
                    // Stores both values and returns this, so the listener can be built and
                    // configured in one expression.
                    public View.OnClickListener setIndice(int indice,int posicion){
                        this.indice=indice;
                        this.posicion=posicion;
                        return this;
                    }
                }.setIndice(VariablesGlobales.ORDEN_CATEGORIAS[position], position));

                // The title and image are found by resource name: category 12 needs a string named
                // t12 and a drawable named cat_12, which must exist for every number in
                // ORDEN_CATEGORIAS.
                String nombre=getString(getResources().getIdentifier("t"+VariablesGlobales.ORDEN_CATEGORIAS[position],"string",getPackageName()));


                ((TextView)fila.findViewById(R.id.texto)).setText(nombre);
                ((ImageView)fila.findViewById(R.id.imagen)).setImageResource(getResources().getIdentifier("cat_"+VariablesGlobales.ORDEN_CATEGORIAS[position],"drawable",getPackageName()));


                // CATEGORIAS_EDITABLES is indexed from zero while category numbers start at 1,
                // hence the minus one; category 1 reads entry 0. Only editable categories get the
                // edit badge.
                if(VariablesGlobales.CATEGORIAS_EDITABLES[VariablesGlobales.ORDEN_CATEGORIAS[position]-1]){
                    ((ImageView)fila.findViewById(R.id.edit_label)).setImageResource(R.drawable.cat_edit);

                }
                lfila.addView(fila);
                myViewHolder.padre.addView(lfila);

                // A native ad is added under the rows at positions 4, 11, 18 and 25 of the 31,
                // unless CommonAds.getProMode() is true.
                if(position%7==4 && !CommonAds.getProMode()){

                    int ANCHO_BANNER = LinearLayout.LayoutParams.MATCH_PARENT;
                    // The ad frame spans the row width with a fixed height from the tam150
                    // dimension.
                    int ALTO_BANNER = getResources().getDimensionPixelSize(R.dimen.tam150);
                    final FrameLayout banner = new FrameLayout(AnyadirTema.this);
                    banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                    banner.setLayoutParams(new LinearLayout.LayoutParams(ANCHO_BANNER, ALTO_BANNER));

                    lfila.addView(banner);

                    CommonAds.mostrarNativo(banner,"1",AnyadirTema.this);
                }

            }

            @Override
            public int getItemCount() {
                // Fixed count: ORDEN_CATEGORIAS must hold at least 31 entries, since every
                // position from 0 to 30 indexes it.
                return 31;
            }
        };

        recyclerView.setAdapter(mAdapter);

    }


    /**
     * Fisher-Yates shuffle in place: from the last slot down, each slot swaps with a random slot
     * at or below it, so every order is equally likely. Arrays of length 0 or 1 are left as they
     * are.
     */
    public static void shuffleArray(int[] array)
    {
        int index;
        Random random = new Random();
        for (int i = array.length - 1; i > 0; i--)
        {
            index = random.nextInt(i + 1);
            // The XOR swap turns an element into 0 if both indexes are the same, so equal indexes
            // must skip the swap.
            if (index != i)
            {
                array[index] ^= array[i];
                array[i] ^= array[index];
                array[index] ^= array[i];
            }
        }
    }


    /**
     * Starts AnyadirMarco with the category number as the "tema" extra, then finishes so this
     * screen is not left on the back stack.
     */
    public void nextActivity(int tema){
        Intent intent=new Intent(AnyadirTema.this,AnyadirMarco.class);
        intent.putExtra("tema",tema);
        startActivity(intent);
        finish();
    }
    /**
     * Back goes to Splash as a new activity rather than to whatever screen came before.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(this,Splash.class);
        startActivity(intent);
        finish();
    }
    /**
     * Each holiday check runs on its own, so when several match on the same day the last matching
     * block wins, as it overwrites the image and click listener set by earlier ones. If none
     * match, the featured view keeps the visibility it has in the layout. Each block opens the
     * category whose number matches its drawable suffix, e.g. cat_dest_7 opens category 7.
     */
    public void cargarTemaDestacado(){
        ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.NOCHEVIEJA_CHINA,1,15);

        Calendar c = Calendar.getInstance();
        int anyo = c.get(Calendar.YEAR);
        int mes=c.get(Calendar.MONTH);
        int dia=c.get(Calendar.DAY_OF_MONTH);

        final ImageView destacada = findViewById(R.id.destacada);


        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.SAN_VALENTIN,6,1)){
            destacada.setVisibility(View.VISIBLE);
            destacada.setImageResource(R.drawable.cat_dest_1);
            destacada.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event name is the holiday's enum name wrapped and lowercased, e.g.
                    // destacada_navidad_click for NAVIDAD.
                    CommonAds.registrarEvento(AnyadirTema.this,("destacada_"+ModuloKT_Fechas.Fecha_senyalada.SAN_VALENTIN.toString()+"_click").toLowerCase(),1);


                    nextActivity(1);
                }
            });
        }
        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.NAVIDAD,25,1)){
            destacada.setVisibility(View.VISIBLE);
            destacada.setImageResource(R.drawable.cat_dest_7);
            destacada.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonAds.registrarEvento(AnyadirTema.this,("destacada_"+ModuloKT_Fechas.Fecha_senyalada.NAVIDAD.toString()+"_click").toLowerCase(),1);


                    nextActivity(7);
                }
            });
        }
        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.NOCHEVIEJA,4,1)){
            destacada.setVisibility(View.VISIBLE);
            destacada.setImageResource(R.drawable.cat_dest_8);
            destacada.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CommonAds.registrarEvento(AnyadirTema.this,("destacada_"+ModuloKT_Fechas.Fecha_senyalada.NOCHEVIEJA.toString()+"_click").toLowerCase(),1);

                    nextActivity(8);
                }
            });
        }
        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.HALLOWEEN,6,1)){
            destacada.setVisibility(View.VISIBLE);
            destacada.setImageResource(R.drawable.cat_dest_9);
            destacada.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonAds.registrarEvento(AnyadirTema.this,("destacada_"+ModuloKT_Fechas.Fecha_senyalada.HALLOWEEN.toString()+"_click").toLowerCase(),1);

                    nextActivity(9);
                }
            });
        }
        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.ACCION_DE_GRACIAS,6,1)){
            destacada.setVisibility(View.VISIBLE);
            destacada.setImageResource(R.drawable.cat_dest_10);
            destacada.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonAds.registrarEvento(AnyadirTema.this,("destacada_"+ModuloKT_Fechas.Fecha_senyalada.ACCION_DE_GRACIAS.toString()+"_click").toLowerCase(),1);

                    nextActivity(10);
                }
            });
        }
        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.ST_PATRICKS,6,1)){
            destacada.setVisibility(View.VISIBLE);
            destacada.setImageResource(R.drawable.cat_dest_13);
            destacada.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonAds.registrarEvento(AnyadirTema.this,("destacada_"+ModuloKT_Fechas.Fecha_senyalada.ST_PATRICKS.toString()+"_click").toLowerCase(),1);

                    nextActivity(13);
                }
            });
        }
        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.NOCHEVIEJA_CHINA,6,1)){
            destacada.setVisibility(View.VISIBLE);
            destacada.setImageResource(R.drawable.cat_dest_14);
            destacada.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonAds.registrarEvento(AnyadirTema.this,("destacada_"+ModuloKT_Fechas.Fecha_senyalada.NOCHEVIEJA_CHINA.toString()+"_click").toLowerCase(),1);

                    nextActivity(14);
                }
            });
        }
        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.USA_DAY,6,1)){
            destacada.setVisibility(View.VISIBLE);
            destacada.setImageResource(R.drawable.cat_dest_16);
            destacada.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonAds.registrarEvento(AnyadirTema.this,("destacada_"+ModuloKT_Fechas.Fecha_senyalada.USA_DAY.toString()+"_click").toLowerCase(),1);

                    nextActivity(16);
                }
            });
        }
        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.PASCUA,6,1)){
            destacada.setVisibility(View.VISIBLE);
            destacada.setImageResource(R.drawable.cat_dest_17);
            destacada.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonAds.registrarEvento(AnyadirTema.this,("destacada_"+ModuloKT_Fechas.Fecha_senyalada.PASCUA.toString()+"_click").toLowerCase(),1);

                    nextActivity(17);
                }
            });
        }
        // Same holiday as the earlier NOCHEVIEJA block but with other arguments, and it opens
        // category 23 instead of 8; as the later block it wins when both match.
        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.NOCHEVIEJA,-1,15)){
            destacada.setVisibility(View.VISIBLE);
            destacada.setImageResource(R.drawable.cat_dest_23);
            destacada.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonAds.registrarEvento(AnyadirTema.this,("destacada_"+ModuloKT_Fechas.Fecha_senyalada.NOCHEVIEJA.toString()+"_click").toLowerCase(),1);

                    nextActivity(23);
                }
            });
        }
        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.DIA_DE_LA_MADRE,6,1)){
            destacada.setVisibility(View.VISIBLE);
            destacada.setImageResource(R.drawable.cat_dest_11);
            destacada.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonAds.registrarEvento(AnyadirTema.this,("destacada_"+ModuloKT_Fechas.Fecha_senyalada.DIA_DE_LA_MADRE.toString()+"_click").toLowerCase(),1);

                    nextActivity(11);
                }
            });
        }


        // Last check, so on a day it matches it overrides any featured holiday set above.
        if(ModuloKT_FechasKt.fechas_is_fecha_senyalada(ModuloKT_Fechas.Fecha_senyalada.DIA_LGTB,27,2)){
            destacada.setVisibility(View.VISIBLE);
            destacada.setImageResource(R.drawable.cat_dest_31);
            destacada.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonAds.registrarEvento(AnyadirTema.this,("destacada_"+ModuloKT_Fechas.Fecha_senyalada.DIA_LGTB.toString()+"_click").toLowerCase(),1);

                    nextActivity(31);
                }
            });
        }



    }


    /**
     * The cast is safe because onCreateViewHolder only ever passes a FrameLayout.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        FrameLayout padre;
        public MyViewHolder( View itemView) {
            super(itemView);
            padre=(FrameLayout)itemView;
        }
    }
}
