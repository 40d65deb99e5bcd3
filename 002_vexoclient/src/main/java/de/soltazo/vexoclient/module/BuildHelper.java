/*
 * Bau-Helfer feature: tick polls a key to pin a center position and, every tenth tick while light
 * display is on, rescans a disc around the player into lightSpots. render then reads that list and
 * the center to draw light numbers, chunk outlines and a circle or sphere preview as single
 * projected pixels. tick is the only writer of lightSpots and center and render only reads them,
 * so the numbers shown can lag the world by up to ten ticks. All drawing goes through WorldProj,
 * and render returns early unless WorldProj.begin succeeds.
 */
package de.soltazo.vexoclient.module;

import de.soltazo.vexoclient.gui.VexoToasts;
import de.soltazo.vexoclient.gui.VexoUI;
import de.soltazo.vexoclient.gui.WorldProj;
import de.soltazo.vexoclient.settings.Setting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3965;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

/**
 * Bau-Helfer: zeigt das Blocklicht begehbarer Stellen als farbige Zahl, die Chunk-Grenzen und eine
 * Form-Vorschau (Kreis/Kugel) um einen per Mittelpunkt-Taste gesetzten Punkt.
 * Nur clientseitig (Level-Zugriff).
 */
public final class BuildHelper extends FeatureModule {
    /**
     * Values bound through the lambdas in the constructor; shape indexes {"Aus","Kreis","Kugel"},
     * so 0 hides the preview, 1 draws a circle and any other value a sphere.
     */
    private boolean light=true; private float lightRange=12f; private boolean onlyDark=true; private boolean chunks=true; private int shape=0; private float radius=8f;

    BuildHelper(){ super("buildhelper","Bau-Helfer");
        addSetting(Setting.toggle("light","Lichtlevel anzeigen",()->light,v->light=v));
        addSetting(Setting.toggle("onlydark","Nur dunkle Stellen (Spawn möglich)",()->onlyDark,v->onlyDark=v));
        addSetting(Setting.slider("lrange","Lichtlevel-Reichweite",4,24,1,"",()->lightRange,v->lightRange=v));
        addSetting(Setting.toggle("chunks","Chunk-Grenzen",()->chunks,v->chunks=v));
        addSetting(Setting.choice("shape","Form-Vorschau",new String[]{"Aus","Kreis","Kugel"},()->shape,v->shape=v));
        addSetting(Setting.slider("radius","Radius",2,64,1,"",()->radius,v->radius=v));
        addSetting(Setting.key("centerkey","Mittelpunkt setzen",()->centerKey,v->centerKey=v));
    }
    /**
     * lightSpots holds {x, y, z, light} rows rebuilt by tick; center stays null until the key is
     * first pressed, which keeps the shape preview hidden; scanTick only counts ticks to throttle
     * the scan.
     */
    public int centerKey=GLFW.GLFW_KEY_B; private final KeyPoll centerPoll=new KeyPoll(); private class_2338 center; private final List<int[]> lightSpots=new ArrayList<>(); private int scanTick;

    @Override public void tick(class_310 mc){
        // Clearing here keeps render from drawing stale numbers after disabling or leaving a
        // world.
        if(!enabled || mc.field_1687==null || mc.field_1724==null){ lightSpots.clear(); return; }
        if(centerPoll.pressed(mc,centerKey)){
            // Uses the targeted block when the hit result is a block hit of that kind, otherwise
            // the player's own block position.
            class_239 hr=mc.field_1765; center=(hr instanceof class_3965 b && hr.method_17783()==class_239.class_240.field_1332)? b.method_17777() : mc.field_1724.method_24515();
            VexoToasts.push(VexoToasts.Kind.INFO,"Bau-Helfer","Mittelpunkt: "+center.method_10263()+" "+center.method_10264()+" "+center.method_10260());
        }
        if(!light) lightSpots.clear();
        // scanTick only advances while light is on, and a full rescan happens on every tenth such
        // tick.
        if(light && ++scanTick%10==0){
            lightSpots.clear(); class_2338 me=mc.field_1724.method_24515(); int r=Math.round(lightRange);
            class_2338.class_2339 p=new class_2338.class_2339(); class_2338.class_2339 below=new class_2338.class_2339();
            // Columns are limited to a disc: with lightRange 12, r=12 and (dx=9, dz=9) gives
            // 162>144 and is skipped, while (8, 8) gives 128 and is kept.
            for(int dx=-r;dx<=r;dx++)for(int dz=-r;dz<=r;dz++){ if(dx*dx+dz*dz>r*r) continue;
                // Each column is searched upward from four below to three above the player's y,
                // reusing the two mutable positions instead of allocating per cell.
                for(int dy=-4;dy<=3;dy++){ p.method_10103(me.method_10263()+dx,me.method_10264()+dy,me.method_10260()+dz); below.method_10103(p.method_10263(),p.method_10264()-1,p.method_10260());
                    class_2680 st=mc.field_1687.method_8320(p);
                    if(!st.method_26215()) continue;
                    class_2680 b=mc.field_1687.method_8320(below);
                    if(!b.method_26206(mc.field_1687,below,class_2350.field_11036)) continue;
                    int l=mc.field_1687.method_8314(class_1944.field_9282,p);
                    // Only the lowest cell per column that passes both block checks counts: with
                    // onlyDark a lit cell ends the column without an entry, otherwise it is
                    // recorded, and either way the dy loop breaks.
                    if(onlyDark && l>0) break;
                    lightSpots.add(new int[]{p.method_10263(),p.method_10264(),p.method_10260(),l}); break;
                }
            }
        }
    }

    @Override public void render(class_332 ctx, class_310 mc){
        if(!enabled || mc.field_1724==null || !WorldProj.begin(ctx,mc)) return;
        class_327 font=mc.field_1772; Matrix3x2fStack pose=ctx.method_51448();
        // Lichtlevel als farbige Zahl (0 = Spawn-gefährlich rot, ≤7 gelb, sicher grün)
        for(int[] s:lightSpots){
            // The number sits at the block center just above the floor; points that fail to
            // project are skipped.
            if(!WorldProj.project(s[0]+0.5,s[1]+0.05,s[2]+0.5)) continue;
            // Scale follows the on-screen block size, clamped to 0.5–1.4: pxPerBlock 18 gives 0.8,
            // while 45 gives 2.0 and is clamped to 1.4.
            float sc=(float)Math.min(1.4,Math.max(0.5,WorldProj.pxPerBlock*0.40/9.0));
            int col= s[3]==0? 0xFFFF5A5F : s[3]<8? 0xFFFFC83D : 0xFF3DDC84;
            String t=String.valueOf(s[3]);
            pose.pushMatrix(); pose.translate(WorldProj.sx,WorldProj.sy); pose.scale(sc,sc);
            // Centered horizontally by half the text width and lifted 4 pixels.
            VexoUI.tb(ctx,font,t,-VexoUI.twb(font,t)/2,-4,col); pose.popMatrix();
        }
        // Chunk-Grenze als quadratischer Umriss
        if(chunks){
            // Shifting right then left by 4 floors to the chunk origin, negatives included: -5
            // becomes -16.
            int cx=mc.field_1724.method_31477()>>4<<4, cz=mc.field_1724.method_31479()>>4<<4;
            double y0=Math.floor(mc.field_1724.method_23318());
            // Two horizontal squares, at the floor and two blocks up, dotted every half block
            // along the 16-block edges.
            for(double y:new double[]{y0+0.02,y0+2.0}) for(double t=0;t<=16;t+=0.5){
                dot(ctx,cx+t,y,cz,0xC07C5CFF); dot(ctx,cx+t,y,cz+16,0xC07C5CFF); dot(ctx,cx,y,cz+t,0xC07C5CFF); dot(ctx,cx+16,y,cz+t,0xC07C5CFF);
            }
            // Vertical corner posts from 8 below to 12 above the floor, in a second color.
            for(double y=y0-8;y<=y0+12;y+=0.5){ dot(ctx,cx,y,cz,0xC0FFC83D); dot(ctx,cx+16,y,cz,0xC0FFC83D); dot(ctx,cx,y,cz+16,0xC0FFC83D); dot(ctx,cx+16,y,cz+16,0xC0FFC83D); }
        }
        // Form-Vorschau um den gesetzten Mittelpunkt
        if(shape>0 && center!=null){
            double r=radius, ccx=center.method_10263()+0.5, ccy=center.method_10264()+1.02, ccz=center.method_10260()+0.5;
            // Dot count grows with the radius but is at least 48: r=8 gives 96 dots, r=2 gives 48.
            int steps=(int)Math.max(48,r*12);
            if(shape==1){ for(int i=0;i<steps;i++){ double a=2*Math.PI*i/steps; dot(ctx,ccx+Math.cos(a)*r,ccy,ccz+Math.sin(a)*r,0xE03DDC84); } }
            else { for(int ring=-4;ring<=4;ring++){ double yy=r*ring/4.5, rr=Math.sqrt(Math.max(0,r*r-yy*yy)); int st=(int)Math.max(24,rr*10);
                for(int i=0;i<st;i++){ double a=2*Math.PI*i/st; dot(ctx,ccx+Math.cos(a)*rr,ccy+yy,ccz+Math.sin(a)*rr,0xC06EA8FF); } } }
            dot(ctx,ccx,ccy,ccz,0xFFFFFFFF);
        }
    }
    /**
     * Reads WorldProj.sx/sy right after project sets them; points at depth 64 or more are dropped,
     * and each dot is a one-pixel rectangle.
     */
    private static void dot(class_332 ctx,double x,double y,double z,int color){ if(!WorldProj.project(x,y,z)||WorldProj.depth>=64) return; int sx=Math.round(WorldProj.sx), sy=Math.round(WorldProj.sy); ctx.method_25294(sx,sy,sx+1,sy+1,color); }
}
