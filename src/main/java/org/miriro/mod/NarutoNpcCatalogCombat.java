/*
 * Runs the table-driven combat of catalog NPCs. At class load, a static table of 100 profiles,
 * each with three named techniques tagged with an archetype, is parsed into Technique records.
 * Each record's theme, support flag and volley flag come from substring matches on the technique
 * name. Per-cycle getters give the windup, pose and cooldown of the technique that a cycle number
 * selects, and cast() queues an ActiveCast in a per-dimension list. tick(ServerLevel) then
 * advances those casts, and each one fires damage, effects, particles and projectiles at fixed
 * ages until its archetype's duration ends; clear() drops a level's queue.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * All state is static and shared by every level: PROFILES is filled once and only read afterwards,
 * while ACTIVE is a plain HashMap changed by cast, tick and clear with no locking.
 */
public final class NarutoNpcCatalogCombat {
    /**
     * These are custom dust colours for themes that particle() does not map to a built-in type;
     * CHAKRA is also the aura fallback when no technique resolves.
     */
    private static final DustParticleOptions CHAKRA =
            new DustParticleOptions(new Vector3f(0.15F, 0.58F, 1.0F), 1.25F);
    private static final DustParticleOptions SHADOW =
            new DustParticleOptions(new Vector3f(0.06F, 0.04F, 0.09F), 1.15F);
    private static final DustParticleOptions SAND =
            new DustParticleOptions(new Vector3f(0.78F, 0.58F, 0.24F), 1.2F);
    private static final DustParticleOptions CRYSTAL =
            new DustParticleOptions(new Vector3f(0.83F, 0.25F, 0.95F), 1.25F);
    /**
     * Maps a profile key (first field of a PROFILE_DATA row, matched against
     * NarutoNpcVariant.key()) to its display name and three techniques; only the static block
     * writes it.
     */
    private static final Map<String, Profile> PROFILES = new HashMap<>();
    /**
     * Holds casts still in progress, grouped by dimension key so tick(level) advances only that
     * level's casts; tick removes a key once its list is empty.
     */
    private static final Map<ResourceKey<Level>, List<ActiveCast>> ACTIVE = new HashMap<>();
    /**
     * When a list already holds 96 casts, cast() evicts the oldest (index 0) before adding, so a
     * list never grows past 96.
     */
    private static final int MAX_ACTIVE_CASTS_PER_DIMENSION = 96;
    // Each entry: key|display name|technique~ARCHETYPE|technique~ARCHETYPE|technique~ARCHETYPE
    private static final String[] PROFILE_DATA = {
            "might_guy|Might Guy|Sabah Tavuskusu~COMBO|Gunduz Kaplani~AREA|Sekizinci Kapi: Gece Guy~FORM",
            "asuma_sarutobi|Asuma Sarutobi|Ucan Kirlangic~AREA|Ates Stili: Kul Bulutu~AREA|Ruzgar Chakra Bicaklari~PROJECTILE",
            "kurenai_yuhi|Kurenai Yuhi|Seytani Agac Baglama~STATUS|Kizil Ay Aynalari~STATUS|Cicek Yapragi Serabi~AREA",
            "yamato|Yamato|Agac Stili: Ahsap Ejderha~SUMMON|Agac Stili: Dort Sutun Hapishanesi~STATUS|Agac Stili: Buyuk Orman Dalgasi~AREA",
            "danzo_shimura|Danzo Shimura|Ruzgar Stili: Vakum Mermileri~PROJECTILE|Ruzgar Stili: Vakum Buyuk Kure~PROJECTILE|Baku Cagirma~SUMMON",
            "konohamaru_sarutobi|Konohamaru Sarutobi|Rasengan~AREA|Ates Stili: Alev Bombasi~PROJECTILE|Golge Shuriken Klonu~COMBO",
            "shizune|Shizune|Zehirli Igne Yagmuru~PROJECTILE|Zehirli Sis~AREA|Tibbi Chakra Alani~AREA",
            "anko_mitarashi|Anko Mitarashi|Gizli Golge Yilan Elleri~STATUS|Ikiz Yilan Patlamasi~AREA|Yilan Derisi Siyrilmasi~TELEPORT",
            "ibiki_morino|Ibiki Morino|Demir Zincir Sorgusu~STATUS|Iskence Odasi Genjutsusu~STATUS|Demir Bakire Cagrisi~SUMMON",
            "genma_shiranui|Genma Shiranui|Senbon Sekmesi~PROJECTILE|Ucan Simsek Takim Muhru~TELEPORT|Senbon Firtinasi~COMBO",
            "aoba_yamashiro|Aoba Yamashiro|Karga Surusu~SUMMON|Zihin Okuma Temasi~STATUS|Karga Degisimi~TELEPORT",
            "ebisu|Ebisu|Chakra Kontrol Darbesi~AREA|Klon Egitim Dizisi~SUMMON|Toprak Stili: Egitim Duvari~BARRIER",
            "hanabi_hyuga|Hanabi Hyuga|Sekiz Trigram: Hizli Avuc Dizisi~COMBO|Ikiz Chakra Bicaklari~AREA|Hava Avucu Cemberi~AREA",
            "hiashi_hyuga|Hiashi Hyuga|Sekiz Trigram: Buyuk Doner Cennet~BARRIER|Dag Kiran Hava Avucu~BEAM|Yuz Yirmi Sekiz Avuc~COMBO",
            "choza_akimichi|Choza Akimichi|Super Devlesme~FORM|Dikenli Insan Tanki~TELEPORT|Kelebek Dev Yumrugu~AREA",
            "inoichi_yamanaka|Inoichi Yamanaka|Zihin Agi Iletimi~STATUS|Zihin Karistirma Alani~AREA|Ruh Baskisi~BEAM",
            "shikaku_nara|Shikaku Nara|Golge Ag Alani~STATUS|Golge Dikis Ormani~AREA|Golge Dev Pencesi~STATUS",
            "tsume_inuzuka|Tsume Inuzuka|Yirtici Pence Kosusu~TELEPORT|Dis Dise Anac Hucum~COMBO|Koku Soku Ulumasi~AREA",
            "hana_inuzuka|Hana Inuzuka|Uclu Kopek Fang Hucumu~COMBO|Veteriner Chakra Dalgasi~AREA|Koku Isaretli Kunai~PROJECTILE",
            "torune_aburame|Torune Aburame|Zehirli Nano Bocek Temasi~AREA|Nano Bocek Bulutu~AREA|Bocek Kabuk Kacisi~TELEPORT",
            "fu_yamanaka|Fu Yamanaka|Zihin Kukla Degisimi~STATUS|Zihin Ignesi~PROJECTILE|Ruh Zinciri~STATUS",
            "izumo_kamizuki|Izumo Kamizuki|Su Surup Alani~TRAP|Cift Kunai Akisi~COMBO|Su Zinciri~STATUS",
            "kotetsu_hagane|Kotetsu Hagane|Dev Kabuk Topuzu~AREA|Zincirli Firlatma~PROJECTILE|Demir Kabuk Savunmasi~BARRIER",
            "raido_namiashi|Raido Namiashi|Kara Kilic Zehir Kesmesi~AREA|Ucan Simsek Takim Gecisi~TELEPORT|Zehirli Hilal~PROJECTILE",
            "iwashi_tatami|Iwashi Tatami|Isinlanmali Kunai Baskini~TELEPORT|Donen Kunai Perdesi~BARRIER|Hizli Tel Tuzagi~TRAP",
            "yugao_uzuki|Yugao Uzuki|Ay Isigi Dansi~COMBO|Sessiz Ay Kesmesi~TELEPORT|Ay Cemberi Savunmasi~BARRIER",
            "moegi_kazamatsuri|Moegi Kazamatsuri|Agac Stili: Sarmasik Bagi~STATUS|Su Stili: Kabarcik Mermileri~PROJECTILE|Yesil Kok Duvari~BARRIER",
            "udon_ise|Udon Ise|Su Stili: Burun Akintisi Kamcisi~STATUS|Su Yapiskan Kuresi~TRAP|Gozluk Parlamasi Sasirtmasi~STATUS",
            "kushina_uzumaki|Kushina Uzumaki|Adamantine Chakra Zincirleri~STATUS|Kizil Ofke Saclari~COMBO|Uzumaki Bariyeri~BARRIER",
            "hanzo|Hanzo|Ibuse Zehir Sisi~SUMMON|Kusarigama Kasirgasi~COMBO|Alevli Patlayici Etiket Tuneli~TRAP",
            "yahiko|Yahiko|Su Stili: Keskin Yagmur~PROJECTILE|Su Stili: Dalga Yumrugu~AREA|Baris Muhru Bariyeri~BARRIER",
            "chojuro|Chojuro|Hiramekarei Chakra Cekici~AREA|Hiramekarei Ikiz Bicak~COMBO|Sis Kilici Dalgasi~PROJECTILE",
            "ao|Ao|Byakugan Izleme Darbesi~BEAM|Su Stili: Sis Mermisi~PROJECTILE|Chakra Algilama Kubbesi~AREA",
            "yagura_karatachi|Yagura Karatachi|Su Aynasi Teknigi~SUMMON|Mercan Avucu~AREA|Uc Kuyruk Chakra Kabuklari~FORM",
            "utakata|Utakata|Patlayan Baloncuklar~PROJECTILE|Asit Baloncuk Kubbesi~AREA|Alti Kuyruk Chakra Kolu~AREA",
            "mangetsu_hozuki|Mangetsu Hozuki|Su Beden Parcalanmasi~TELEPORT|Yedi Kilic Hayaleti~COMBO|Su Kilici Dalgasi~PROJECTILE",
            "ameyuri_ringo|Ameyuri Ringo|Yildirim Kilic Dansi~COMBO|Yildirim Kureleri~PROJECTILE|Gok Gurultusu Alani~AREA",
            "fuguki_suikazan|Fuguki Suikazan|Samehada Chakra Emme~AREA|Su Kopekbaligi Surusu~SUMMON|Dikenli Kilic Ezmesi~AREA",
            "jinin_akebino|Jinin Akebino|Kask Kiran Ikili Darbe~COMBO|Zirh Parcalayan Cekic~AREA|Yer Yarigi~AREA",
            "kushimaru_kuriarare|Kushimaru Kuriarare|Dikis Ignesi Gecisi~TELEPORT|Capraz Dikis Tuzagi~TRAP|Ceset Dikis Cemberi~COMBO",
            "jinpachi_munashi|Jinpachi Munashi|Patlayici Kilic Savurusu~AREA|Patlama Zinciri~TRAP|Shibuki Buyuk Patlama~AREA",
            "raiga_kurosuki|Raiga Kurosuki|Yildirim Cenaze Firtinasi~AREA|Cift Kilic Simsek Oku~BEAM|Yildirim Zirhli Atilma~TELEPORT",
            "rasa|Rasa|Altin Tozu Dalgasi~AREA|Altin Tozu Piramidi~STATUS|Altin Mizrak Yagmuru~PROJECTILE",
            "pakura|Pakura|Kavurucu Kureler~SUMMON|Kavurucu Dokunus~AREA|Isi Serabi Alani~AREA",
            "yashamaru|Yashamaru|Ruzgar Kunai Cemberi~COMBO|Kum Tibbi Sargisi~BARRIER|Patlayici Sarilma~TRAP",
            "han|Han|Buhar Zirhi~FORM|Buhar Itici Tekme~AREA|Bes Kuyruk Boynuz Hucumu~FORM",
            "fu_takigakure|Fu (Takigakure)|Parlak Bocek Kanatlari~FORM|Pul Tozu Firtinasi~AREA|Yedi Kuyruk Isik Mizragi~PROJECTILE",
            "kinkaku|Kinkaku|Kizil Chakra Kuyruklari~FORM|Bashosen Element Yelpazesi~PROJECTILE|Kokinjo Ruh Bagi~STATUS",
            "ginkaku|Ginkaku|Benihisago Muhurleme~STATUS|Shichiseiken Kelime Kesmesi~AREA|Kizil Chakra Pencesi~AREA",
            "mifune|Mifune|Iaido: Sessiz Cekis~TELEPORT|Chakra Katana Dalgasi~PROJECTILE|Samuray Karsi Darbesi~BARRIER",
            "okisuke|Okisuke|Cift Katana Caprazi~COMBO|Samuray Ruzgar Adimi~TELEPORT|Kilic Kalkani~BARRIER",
            "urakaku|Urakaku|Naginata Hilali~PROJECTILE|Zirhli Omuz Hucumu~TELEPORT|Donen Naginata Duvari~BARRIER",
            "kimimaro|Kimimaro|Dans: Kamelya~COMBO|Dans: Akasma~STATUS|Dans: Egrelti Otu Ormani~AREA",
            "guren|Guren|Kristal Ejderha~SUMMON|Kristal Labirent~STATUS|Kristal Shuriken Firtinasi~PROJECTILE",
            "yukimaru|Yukimaru|Uc Kuyruk Rezonansi~BEAM|Mercan Koruma Kuresi~BARRIER|Su Yankisi~AREA",
            "sora|Sora|Ruzgar Penceleri~AREA|Sahte Kuyruk Chakra Patlamasi~FORM|Ruzgar Canavari Kuresi~PROJECTILE",
            "hotaru|Hotaru|Yasak Fury Teknigi~AREA|Kabarcik Koruma Muhru~BARRIER|Muhurlu Chakra Ipleri~STATUS",
            "chiriku|Chiriku|Bin Kollu Kanon~SUMMON|Kesis Bariyeri~BARRIER|Ates Tapinagi Avucu~AREA",
            "kazuma|Kazuma|Toprak Stili: Tas Tabut~STATUS|Ruzgar Stili: Kesici Dua~PROJECTILE|Tas Golem Rahibi~SUMMON",
            "fuka|Fuka|Chakra Opucugu~STATUS|Bes Element Sac Firtinasi~COMBO|Sac Ignesi Yagmuru~PROJECTILE",
            "fudo|Fudo|Toprak Zirhi~FORM|Tas Yumruk Sutunu~AREA|Toprak Ejderha Agzi~SUMMON",
            "fuen|Fuen|Dort Yon Bariyeri~BARRIER|Yanilsama Ormani~STATUS|Patlayici Tilsim Cemberi~TRAP",
            "gozu|Gozu|Su Hapishane Yumrugu~AREA|Demir Omuz Hucumu~TELEPORT|Su Zinciri Savurusu~STATUS",
            "rinji|Rinji|Yarasa Ses Dalgasi~BEAM|Yarasa Surusu Karartmasi~AREA|Ses Ignesi~PROJECTILE",
            "ajisai|Ajisai|Dev Panda Cagirma~SUMMON|Yagmur Semsiye Igneleri~PROJECTILE|Su Canavari Cagrisi~SUMMON",
            "shigure|Shigure|Senbon Yagmuru~PROJECTILE|Yagmur Perdesi~AREA|Su Senbon Burgusu~PROJECTILE",
            "baiu|Baiu|Sis Icinde Kilic~TELEPORT|Yagmur Bicagi~PROJECTILE|Su Golgesi Kopyasi~SUMMON",
            "midare|Midare|Donen Semsiye Kalkani~BARRIER|Semsiye Mizrak Atisi~PROJECTILE|Yagmur Dovus Kombosu~COMBO",
            "dosu_kinuta|Dosu Kinuta|Rezonans Kol Darbesi~AREA|Ses Patlama Konisi~BEAM|Rezonans Zemini~AREA",
            "zaku_abumi|Zaku Abumi|Kesici Hava Dalgasi~BEAM|Supersonik Basinc~AREA|Vakum Mermisi Serisi~PROJECTILE",
            "kin_tsuchi|Kin Tsuchi|Canli Senbon Illuzyonu~PROJECTILE|Ses Ipligi Tuzagi~TRAP|Sac Ignesi Donusu~COMBO",
            "yoroi_akado|Yoroi Akado|Chakra Emme Avucu~AREA|Emici Tutma~STATUS|Chakra Geri Tepmesi~AREA",
            "misumi_tsurugi|Misumi Tsurugi|Yumusak Beden Sarilmasi~STATUS|Yilan Govde Tekmesi~AREA|Esnek Kacis~TELEPORT",
            "aoi_rokusho|Aoi Rokusho|Raijin Yildirim Kesmesi~AREA|Yildirim Kilici Dalgasi~PROJECTILE|Raijin Bariyeri~BARRIER",
            "idate_morino|Idate Morino|Hizli Ayak Golgeleri~TELEPORT|Kosucu Tekmesi~AREA|Tel Destekli Sicrama~TELEPORT",
            "ranmaru|Ranmaru|Kirmizi Goz Algisi~AREA|Chakra Hayaletleri~SUMMON|Kirmizi Sis Perdesi~AREA",
            "sumaru|Sumaru|Gizemli Tavuskusu Kanatlari~FORM|Yildiz Chakra Canavari~SUMMON|Tavuskusu Tuy Mizraklari~PROJECTILE",
            "natsuhi|Natsuhi|Gizemli Tavuskusu Kalkani~BARRIER|Yildiz Chakra Ejderhasi~SUMMON|Goksel Tuy Yagmuru~PROJECTILE",
            "shira|Shira|Yedi Goksel Nefes~FORM|Sessiz Yumruk Dizisi~COMBO|Col Ejderha Tekmesi~AREA",
            "yome|Yome|Su Mercegi Gorusu~AREA|Su Ignesi Kesmesi~PROJECTILE|Yansitici Su Perdesi~BARRIER",
            "renjiro_kagemori|Renjiro Kagemori|Golge Cami Mizraklari~PROJECTILE|Kirik Ayna Gecisi~TELEPORT|Gece Prizmasi Hapishanesi~STATUS",
            "aika_hoshizora|Aika Hoshizora|Yildiz Yagmuru Senbonu~PROJECTILE|Takimyildiz Bariyeri~BARRIER|Kutup Yildizi Isini~BEAM",
            "daigo_arashiba|Daigo Arashiba|Firtina Mizragi~PROJECTILE|Kasirga Sicramasi~TELEPORT|Gok Gurultusu Cemberi~AREA",
            "meiha_suzukaze|Meiha Suzukaze|Can Ruzgari Genjutsusu~STATUS|Yelpaze Bicagi Dansi~COMBO|Sessiz Firtina Kubbesi~AREA",
            "kuroha_tsukishiro|Kuroha Tsukishiro|Hilal Golge Kesmesi~PROJECTILE|Ay Tutulmasi Adimi~TELEPORT|Gece Ayi Alani~AREA",
            "genzan_iwagane|Genzan Iwagane|Bazalt Zirhi~FORM|Dag Cekici Yumrugu~AREA|Obsidyen Mizrak Duvari~AREA",
            "sazanami_hozuki|Sazanami Hozuki|Gelgit Kilici~AREA|Su Beden Girdabi~TELEPORT|Ay Cekimli Gelgit~AREA",
            "kohaku_aburame|Kohaku Aburame|Kristal Kanat Bocekleri~SUMMON|Kovan Bariyeri~BARRIER|Bal Muhru Surusu~STATUS",
            "reina_nara|Reina Nara|Golge Kelebekleri~SUMMON|Golge Makasi~STATUS|Ay Golgesi Kubbesi~AREA",
            "tetsuma_sarutobi|Tetsuma Sarutobi|Ates Asa Cemberi~COMBO|Uzatilmis Demir Asa~AREA|Maymun Ruh Muhafizi~SUMMON",
            "ayame_kaguya|Ayame Kaguya|Kemik Yelpaze Dansi~COMBO|Fildisi Kafes~STATUS|Omurga Ejderhasi~SUMMON",
            "haruka_uzumori|Haruka Uzumori|Spiral Muhur Zinciri~STATUS|Dort Katmanli Bariyer~BARRIER|Chakra Girdabi Bombasi~PROJECTILE",
            "raizen_kurogane|Raizen Kurogane|Manyetik Kilic Cekimi~STATUS|Demir Yildirim Yumrugu~AREA|Kurogane Rayi~BEAM",
            "namiha_yuki|Namiha Yuki|Buz Niluferi~TRAP|Kutup Ruzgari Aynalari~SUMMON|Buz Kirlangiclari~PROJECTILE",
            "kaito_senju|Kaito Senju|Agac Stili: Kalkan Ormani~BARRIER|Agac Stili: Tohum Mermileri~PROJECTILE|Agac Kaplani~SUMMON",
            "miori_kamizuru|Miori Kamizuru|Bal Arisi Mizraklari~PROJECTILE|Petek Hapishanesi~STATUS|Kralice Ari Cagrisi~SUMMON",
            "taiga_inuzuka|Taiga Inuzuka|Kurt Ayazi Fang~TELEPORT|Ay Ulumasi~AREA|Buz Pence Avi~COMBO",
            "reika_uchiha|Reika Uchiha|Mor Alev Tomoe~PROJECTILE|Yansima Sharingani~STATUS|Kuzgun Susanoo Kanadi~BARRIER",
            "hozan_fuma|Hozan Fuma|Fuma Shuriken Labirenti~COMBO|Celik Tel Orumcegi~STATUS|Patlayici Fuma Donusu~PROJECTILE",
            "seiran_ketsuryu|Seiran Ketsuryu|Kan Kristali Igneleri~PROJECTILE|Ketsuryugan Kan Halkasi~STATUS|Kizil Golem~SUMMON"
    };

    static {
        // Any malformed row throws inside static initialization, so the class fails on first use
        // instead of running with a partial table.
        for (String raw : PROFILE_DATA) {
            // The pipe is escaped because split takes a regex; each row must give exactly a key, a
            // display name and three techniques.
            String[] fields = raw.split("\\|");
            if (fields.length != 5) {
                throw new IllegalStateException("Invalid NPC technique profile: " + raw);
            }
            List<Technique> techniques = new ArrayList<>(3);
            // Fields 2 to 4 become techniques, and i - 2 sets the tier to 0, 1 or 2 in row order;
            // tier then scales cooldowns, power, radii and effect lengths throughout.
            for (int i = 2; i < 5; i++) {
                // Limit 2 keeps any later tilde inside the archetype part. A technique with no
                // tilde leaves technique[1] missing and throws, and an unknown archetype name
                // makes valueOf throw IllegalArgumentException.
                String[] technique = fields[i].split("~", 2);
                Archetype archetype = Archetype.valueOf(technique[1]);
                // The theme comes from the technique name first and from the profile key only as a
                // fallback; see detectTheme.
                Theme theme = detectTheme(technique[0], fields[0]);
                String lower = technique[0].toLowerCase(Locale.ROOT);
                // Both flags are lower-cased substring tests. support turns AREA and BARRIER casts
                // toward healing allies, and volley gives PROJECTILE two extra shots and a longer
                // duration; for example 'Zehirli Igne Yagmuru' contains 'yagmuru', so it is a
                // volley.
                boolean support = contains(lower, "tibbi", "iyiles", "sifa", "tedavi");
                boolean volley = contains(lower, "mermileri", "igneleri", "yagmuru",
                        "firtinasi", "surusu", "coklu", "barrasi");
                techniques.add(new Technique(technique[0], archetype, theme, i - 2, support, volley));
            }
            // List.copyOf stores an unmodifiable list. A duplicate key would replace the earlier
            // entry and then fail the count check below.
            PROFILES.put(fields[0], new Profile(fields[1], List.copyOf(techniques)));
        }
        // Duplicate keys or a missing row both leave fewer than 100 entries, so either one stops
        // class loading here.
        if (PROFILES.size() != 100) {
            throw new IllegalStateException("Expected 100 NPC technique profiles, found " + PROFILES.size());
        }
        // Every variant marked CATALOG must have a row, so a CATALOG variant always finds its
        // profile in technique().
        for (NarutoNpcVariant variant : NarutoNpcVariant.values()) {
            if (variant.combatStyle() == NarutoNpcVariant.CombatStyle.CATALOG
                    && !PROFILES.containsKey(variant.key())) {
                throw new IllegalStateException("Missing technique profile for " + variant.key());
            }
        }
    }

    private NarutoNpcCatalogCombat() {}

    /**
     * Calling this static method forces class initialization, so the table checks above run at
     * that call and throw there if the table is bad.
     */
    public static void validateProfiles() {
    }

    /**
     * Both checks are needed: a variant whose key is in the table but whose style is not CATALOG
     * is still not handled here.
     */
    public static boolean handles(NarutoNpcVariant variant) {
        return variant.combatStyle() == NarutoNpcVariant.CombatStyle.CATALOG
                && PROFILES.containsKey(variant.key());
    }

    /**
     * Gives the windup ticks before a cast, shorter for quick archetypes. The cycle picks the
     * technique through technique(), so with three techniques cycle 4 uses the second one; a
     * variant with no profile gets 12.
     */
    public static int windupTicks(NarutoNpcVariant variant, int cycle) {
        Technique technique = technique(variant, cycle);
        if (technique == null) {
            return 12;
        }
        return switch (technique.archetype()) {
            case COMBO, TELEPORT -> 7;
            case PROJECTILE, STATUS, TRAP -> 11;
            case AREA, BARRIER, BEAM -> 14;
            case FORM, SUMMON -> 18;
        };
    }

    /**
     * Returns a pose number grouped by archetype, or 1 when the variant has no profile.
     */
    public static int castPose(NarutoNpcVariant variant, int cycle) {
        Technique technique = technique(variant, cycle);
        if (technique == null) {
            return 1;
        }
        return switch (technique.archetype()) {
            case COMBO, TELEPORT -> 4;
            case PROJECTILE, BEAM -> 2;
            case STATUS, TRAP -> 1;
            case AREA, BARRIER, FORM, SUMMON -> 3;
        };
    }

    /**
     * The cooldown is an archetype base plus 10 ticks per tier, so an AREA technique at tier 2
     * gives 66 + 20 = 86; a variant with no profile gets 58.
     */
    public static int cooldownTicks(NarutoNpcVariant variant, int cycle) {
        Technique technique = technique(variant, cycle);
        if (technique == null) {
            return 58;
        }
        int base = switch (technique.archetype()) {
            case COMBO, TELEPORT, PROJECTILE -> 45;
            case STATUS, TRAP, BEAM -> 56;
            case AREA, BARRIER -> 66;
            case FORM, SUMMON -> 76;
        };
        return base + technique.tier() * 10;
    }

    /**
     * Shows theme particles only for handled variants, only on a ServerLevel, and only on calls
     * where caster.f_19797_ is even.
     */
    public static void emitCastingAura(NarutoNpcEntity caster) {
        if (!handles(caster.getVariant()) || caster.f_19797_ % 2 != 0
                || !(caster.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // The technique comes from the caster's own casting cycle, not from a passed-in cycle; if
        // it does not resolve, the aura falls back to the CHAKRA dust.
        Technique technique = technique(caster.getVariant(), caster.getCastingTechniqueCycle());
        ParticleOptions particle = particle(technique == null ? Theme.CHAKRA : technique.theme());
        // Spawns 5 particles centred 1.0 above the caster's position, with spread 0.38
        // horizontally and 0.72 vertically.
        level.m_8767_(particle, caster.m_20185_(), caster.m_20186_() + 1.0,
                caster.m_20189_(), 5, 0.38, 0.72, 0.38, 0.025);
    }

    /**
     * Sets the caster's visual and queues an ActiveCast that tick() plays out over later ticks;
     * nothing touches the target here. It returns early off a ServerLevel, when target.m_6084_()
     * is false, or when the variant has no profile.
     */
    public static void cast(NarutoNpcEntity caster, LivingEntity target, int cycle) {
        if (!(caster.m_9236_() instanceof ServerLevel level) || !target.m_6084_()) {
            return;
        }
        Technique technique = technique(caster.getVariant(), cycle);
        if (technique == null) {
            return;
        }
        // Picks a visual id per archetype for setTechniqueVisual; its length grows with tier, so
        // tier 2 gives 18 + 12 = 30.
        int visual = switch (technique.archetype()) {
            case PROJECTILE, BEAM -> 5;
            case COMBO, TELEPORT -> 1;
            case AREA, SUMMON -> 2;
            case BARRIER, FORM -> 4;
            case STATUS, TRAP -> 3;
        };
        caster.setTechniqueVisual(visual, 18 + technique.tier() * 6);
        // Only UUIDs and the variant's attackDamage at cast time are stored, so the queued cast
        // keeps that damage value for its whole run.
        List<ActiveCast> active = ACTIVE.computeIfAbsent(level.m_46472_(), ignored -> new ArrayList<>());
        // Eviction drops the oldest cast even if it has not finished, so under heavy load early
        // casts can end without firing their later steps.
        if (active.size() >= MAX_ACTIVE_CASTS_PER_DIMENSION) {
            active.remove(0);
        }
        active.add(new ActiveCast(caster.m_20148_(), target.m_20148_(), technique,
                (float) caster.getVariant().attackDamage()));
    }

    /**
     * Advances each queued cast of this level by one tick. Any cast whose tick() returns true
     * (finished, or caster or target lost) is removed through the iterator, which is what allows
     * removal during the loop. A level with no list returns at once.
     */
    public static void tick(ServerLevel level) {
        List<ActiveCast> casts = ACTIVE.get(level.m_46472_());
        if (casts == null) {
            return;
        }
        Iterator<ActiveCast> iterator = casts.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().tick(level)) {
                iterator.remove();
            }
        }
        // Removing the empty list keeps ACTIVE from holding keys for dimensions with no casts.
        if (casts.isEmpty()) {
            ACTIVE.remove(level.m_46472_());
        }
    }

    /**
     * Discards every queued cast of this level without running any of its remaining steps.
     */
    public static void clear(ServerLevel level) {
        ACTIVE.remove(level.m_46472_());
    }

    /**
     * floorMod maps any cycle onto the profile's techniques, so negative cycles still land in
     * range: cycle -1 picks index 2. Returns null for a variant with no profile, and each public
     * getter turns that into a default.
     */
    private static Technique technique(NarutoNpcVariant variant, int cycle) {
        Profile profile = PROFILES.get(variant.key());
        if (profile == null) {
            return null;
        }
        return profile.techniques().get(Math.floorMod(cycle, profile.techniques().size()));
    }

    /**
     * Lower-cases the name and checks needle groups in a fixed order; the first group that matches
     * wins, so order settles overlaps. Needles with a trailing space match only inside the name,
     * never at its very end. If no name group matches, key groups are tried, with CHAKRA as the
     * final default. For example 'Rasengan' matches no name group, but the key
     * 'konohamaru_sarutobi' contains 'sarutobi', which gives FIRE.
     */
    private static Theme detectTheme(String raw, String profileKey) {
        String value = raw.toLowerCase(Locale.ROOT);
        if (contains(value, "buz", "kar ", "yuki", "ice")) {
            return Theme.ICE;
        }
        if (contains(value, "kristal", "cam ", "yildiz", "ketsuryu")) {
            return Theme.CRYSTAL;
        }
        if (contains(value, "zehir", "asit", "ibiki", "anko")) {
            return Theme.POISON;
        }
        if (contains(value, "kum", "altin", "rasa", "pakura")) {
            return Theme.SAND;
        }
        if (contains(value, "bocek", "ari ", "aburame", "kamizuru")) {
            return Theme.INSECT;
        }
        if (contains(value, "golge", "gece", "karanlik", "nara")) {
            return Theme.SHADOW;
        }
        if (contains(value, "zihin", "genjutsu", "ayna", "serap", "goz", "yamanaka")) {
            return Theme.MIND;
        }
        if (contains(value, "ahsap", "agac", "kok ", "yamato", "senju")) {
            return Theme.WOOD;
        }
        if (contains(value, "yildirim", "simsek", "gok gurultusu", "raiga", "kurogane")) {
            return Theme.LIGHTNING;
        }
        if (contains(value, "ruzgar", "kasirga", "hava ", "firtina", "suzukaze")) {
            return Theme.WIND;
        }
        if (contains(value, "su ", "suyu", "yagmur", "sis ", "hozuki", "utakata")) {
            return Theme.WATER;
        }
        if (contains(value, "ates", "alev", "yanan", "kizil", "sarutobi")) {
            return Theme.FIRE;
        }
        if (contains(value, "toprak", "tas ", "kaya", "dag ", "iwagane", "tsuchi")) {
            return Theme.EARTH;
        }
        if (contains(value, "kilic", "bicak", "shuriken", "kunai", "mizrak", "igne", "kalkan")) {
            return Theme.WEAPON;
        }

        String key = profileKey.toLowerCase(Locale.ROOT);
        if (contains(key, "hozuki", "utakata", "yagura")) return Theme.WATER;
        if (contains(key, "uchiha", "sarutobi")) return Theme.FIRE;
        if (contains(key, "aburame", "kamizuru")) return Theme.INSECT;
        if (contains(key, "nara", "tsukishiro")) return Theme.SHADOW;
        if (contains(key, "yamanaka", "kurenai", "ranmaru")) return Theme.MIND;
        if (contains(key, "senju", "yamato")) return Theme.WOOD;
        if (contains(key, "yuki")) return Theme.ICE;
        if (contains(key, "ketsuryu", "guren")) return Theme.CRYSTAL;
        if (contains(key, "kaguya", "mifune", "fuma")) return Theme.WEAPON;
        return Theme.CHAKRA;
    }

    /**
     * Returns true when any needle is a plain substring of value; callers lower-case value first,
     * and an empty needle list gives false.
     */
    private static boolean contains(String value, String... needles) {
        for (String needle : needles) {
            if (value.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The SHADOW, SAND, CRYSTAL and CHAKRA themes use the coloured dust constants above; the rest
     * use built-in particle types.
     */
    private static ParticleOptions particle(Theme theme) {
        return switch (theme) {
            case FIRE -> ParticleTypes.f_123744_;
            case WATER -> ParticleTypes.f_123769_;
            case WIND -> ParticleTypes.f_123796_;
            case LIGHTNING -> ParticleTypes.f_175830_;
            case EARTH -> ParticleTypes.f_123759_;
            case WOOD -> ParticleTypes.f_123749_;
            case SHADOW -> SHADOW;
            case MIND -> ParticleTypes.f_123809_;
            case POISON -> ParticleTypes.f_123771_;
            case SAND -> SAND;
            case ICE -> ParticleTypes.f_175821_;
            case CRYSTAL -> CRYSTAL;
            case INSECT -> ParticleTypes.f_123757_;
            case WEAPON -> ParticleTypes.f_123797_;
            case CHAKRA -> CHAKRA;
        };
    }

    /**
     * Returns the style string passed to NinjaTechniqueProjectileEntity; several themes share a
     * style, for example EARTH and SAND both give 'sand'.
     */
    private static String projectileStyle(Theme theme) {
        return switch (theme) {
            case FIRE -> "fire";
            case WATER -> "water";
            case WIND -> "wind";
            case LIGHTNING -> "lightning";
            case EARTH, SAND -> "sand";
            case WOOD -> "wood";
            case SHADOW, MIND -> "ink";
            case POISON -> "poison";
            case ICE -> "ice";
            case CRYSTAL, CHAKRA -> "chakra";
            case INSECT -> "insect";
            case WEAPON -> "weapon";
        };
    }

    /**
     * BARRIER is checked before the theme, so every barrier technique gets 1 whatever its theme.
     */
    private static int effect(Theme theme, Archetype archetype) {
        if (archetype == Archetype.BARRIER) {
            return 1;
        }
        return switch (theme) {
            case FIRE -> 144;
            case WATER -> 151;
            case WIND -> 49;
            case LIGHTNING -> 90;
            case EARTH -> 131;
            case WOOD -> 31;
            case SHADOW -> 9;
            case MIND -> 14;
            case POISON -> 73;
            case SAND -> 47;
            case ICE -> 69;
            case CRYSTAL -> 120;
            case INSECT -> 15;
            case WEAPON -> 21;
            case CHAKRA -> 87;
        };
    }

    /**
     * An enemy is any entity that passes m_6084_, is not the caster, and is rejected by
     * caster.m_7307_; healAllies uses the same m_7307_ test to pick allies, so the two sets do not
     * overlap.
     */
    private static boolean validEnemy(NarutoNpcEntity caster, LivingEntity living) {
        return living.m_6084_() && living != caster && !caster.m_7307_(living);
    }

    /**
     * Deals amount through a damage source built from the caster, then adds a theme follow-up:
     * FIRE calls m_20254_(7), WATER, ICE, LIGHTNING, SHADOW, MIND and POISON add timed effects,
     * and the other themes add nothing.
     */
    private static void damage(NarutoNpcEntity caster, LivingEntity target, float amount, Theme theme) {
        if (!validEnemy(caster, target)) {
            return;
        }
        target.m_6469_(target.m_269291_().m_269333_(caster), amount);
        switch (theme) {
            case FIRE -> target.m_20254_(7);
            case WATER, ICE -> target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 65, 2));
            case LIGHTNING -> {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 45, 3));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 55, 1));
            }
            case SHADOW, MIND -> target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 40, 0));
            case POISON -> target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 1));
            default -> {
            }
        }
    }

    /**
     * Applies the theme follow-up from the other overload, then the name-based extras of
     * applyTechniqueSignature. The enemy check here is what keeps those extras off non-enemies,
     * because the inner call's early return does not stop the second call.
     */
    private static void damage(NarutoNpcEntity caster, LivingEntity target, float amount,
                               Theme theme, Technique technique) {
        if (!validEnemy(caster, target)) {
            return;
        }
        damage(caster, target, amount, theme);
        applyTechniqueSignature(caster, target, technique);
    }

    /**
     * Passing null as the technique gives area hits with theme follow-ups but without the
     * signature extras.
     */
    private static void areaDamage(ServerLevel level, NarutoNpcEntity caster, Vec3 center,
                                   double radius, float amount, Theme theme, double knockback) {
        areaDamage(level, caster, center, radius, amount, theme, knockback, null);
    }

    private static void areaDamage(ServerLevel level, NarutoNpcEntity caster, Vec3 center,
                                   double radius, float amount, Theme theme, double knockback,
                                   Technique technique) {
        // The box spans the radius horizontally but at least 2.5 vertically, so radius 6 gives 3.3
        // and radius 4 gives 2.5; small areas still reach targets above or below the centre.
        AABB box = new AABB(center, center).m_82377_(radius, Math.max(2.5, radius * 0.55), radius);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, box,
                candidate -> validEnemy(caster, candidate))) {
            if (technique == null) {
                damage(caster, living, amount, theme);
            } else {
                damage(caster, living, amount, theme, technique);
            }
            // The push points away from the centre with length knockback and a fixed 0.3 upward
            // part. A target within about 0.03 of the centre (squared length 0.001) is not pushed,
            // which avoids normalizing a zero vector.
            Vec3 push = living.m_20182_().m_82546_(center);
            if (push.m_82556_() > 0.001) {
                push = push.m_82541_().m_82490_(knockback);
                living.m_20256_(living.m_20184_().m_82520_(push.f_82479_, 0.3, push.f_82481_));
                living.f_19812_ = true;
            }
        }
    }

    /**
     * Builds a fixed per-technique number in 0..10006 from the name hash, archetype and theme;
     * floorMod keeps it non-negative even when the int product overflows. It varies timing and
     * scale between techniques while staying the same for each technique on every cast.
     */
    private static int signature(Technique technique) {
        return Math.floorMod(technique.name().hashCode() * 31
                + technique.archetype().ordinal() * 131
                + technique.theme().ordinal() * 17, 10007);
    }

    /**
     * Each salt gives its own bucket 0..100 from the same signature, and the result scales
     * linearly; bucket 50 with range 0.92..1.18 gives 0.92 + 0.26 * 0.5 = 1.05.
     */
    private static double signatureScale(Technique technique, int salt, double minimum, double maximum) {
        int bucket = Math.floorMod(signature(technique) + salt * 977, 101);
        return minimum + (maximum - minimum) * bucket / 100.0;
    }

    private static boolean techniqueContains(Technique technique, String... needles) {
        String normalized = technique.name().toLowerCase(Locale.ROOT);
        return contains(normalized, needles);
    }

    /**
     * Adds extras keyed on words in the technique name. The groups are independent, so a name that
     * matches several gets all of them. Amounts grow with tier; a tier 2 binding name gives 42 +
     * 36 = 78 ticks at amplifier min(9, 8) = 8.
     */
    private static void applyTechniqueSignature(NarutoNpcEntity caster, LivingEntity target,
                                                Technique technique) {
        int tier = technique.tier();
        if (techniqueContains(technique, "zincir", "bag", "hapishane", "kafes", "tabut",
                "saril", "dikis", "tuzak", "muhur")) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 42 + tier * 18,
                    Math.min(9, 4 + tier * 2)));
        }
        if (techniqueContains(technique, "zehir", "asit", "ibuse", "nano bocek")) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 90 + tier * 35, 1 + tier));
        }
        if (techniqueContains(technique, "zihin", "genjutsu", "yanilsama", "serap",
                "hayalet", "goz", "ayna")) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 75 + tier * 25, 1));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 28 + tier * 14, 0));
        }
        // For drain names, a ServerPlayer target loses 45 + 45 * tier chakra through
        // PlayerSkillData (tier 1: 90). The caster gets m_5634_ of at least 4, or of a tier-scaled
        // share of its m_21233_ when that is larger.
        if (techniqueContains(technique, "emme", "opucugu", "ruh bagi")) {
            if (target instanceof ServerPlayer player) {
                PlayerSkillData.consumeChakra(player, 45 + tier * 45);
            }
            caster.m_5634_(Math.max(4.0F, caster.m_21233_() * (0.018F + tier * 0.009F)));
        }
        // Sets m_146917_ to the larger of m_146888_ and m_146891_ + 15 + 20 per tier, so a higher
        // current value is never lowered.
        if (techniqueContains(technique, "buz", "kar ", "ayaz", "kutup")) {
            target.m_146917_(Math.max(target.m_146888_(), target.m_146891_() + 15 + tier * 20));
        }
        // Launch names add 0.35 + 0.16 per tier to vertical velocity, and the heavy names below
        // add 0.22 + 0.13 per tier; a name matching both groups gets both.
        if (techniqueContains(technique, "patla", "bomba", "fury", "shibuki")) {
            target.m_20256_(target.m_20184_().m_82520_(0.0, 0.35 + tier * 0.16, 0.0));
            target.f_19812_ = true;
        }
        if (techniqueContains(technique, "kes", "bicak", "kilic", "shuriken", "senbon",
                "igne", "mizrak", "pence")) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 45 + tier * 20, tier));
        }
        if (techniqueContains(technique, "dev", "buyuk", "dag ", "ezme", "kiran", "parcala")) {
            target.m_20256_(target.m_20184_().m_82520_(0.0, 0.22 + tier * 0.13, 0.0));
            target.f_19812_ = true;
        }
    }

    /**
     * Heals the caster and every living entity that caster.m_7307_ accepts inside the same box
     * shape areaDamage uses, adding a 50-tick effect and particles on each one.
     */
    private static void healAllies(ServerLevel level, NarutoNpcEntity caster, Vec3 center,
                                   double radius, float amount) {
        AABB box = new AABB(center, center).m_82377_(radius, Math.max(2.5, radius * 0.55), radius);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, box,
                candidate -> candidate.m_6084_() && (candidate == caster || caster.m_7307_(candidate)))) {
            living.m_5634_(amount);
            living.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 50, 1));
            level.m_8767_(ParticleTypes.f_123748_, living.m_20185_(),
                    living.m_20186_() + 0.9, living.m_20189_(), 8, 0.35, 0.55, 0.35, 0.02);
        }
    }

    /**
     * Sets the vertical spread to 0.65 of the horizontal spread.
     */
    private static void burst(ServerLevel level, Vec3 center, ParticleOptions particle,
                              int count, double spread) {
        level.m_8767_(particle, center.f_82479_, center.f_82480_, center.f_82481_,
                count, spread, spread * 0.65, spread, 0.045);
    }

    /**
     * Places count single particles evenly on a horizontal circle 0.15 above center; with 44
     * points they sit about 8.2 degrees apart.
     */
    private static void ring(ServerLevel level, Vec3 center, ParticleOptions particle,
                             double radius, int count) {
        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2.0 * i / count;
            level.m_8767_(particle,
                    center.f_82479_ + Math.cos(angle) * radius,
                    center.f_82480_ + 0.15,
                    center.f_82481_ + Math.sin(angle) * radius,
                    1, 0.03, 0.03, 0.03, 0.0);
        }
    }

    /**
     * Samples points + 1 positions from from to to, including both ends, so 18 gives 19 particles.
     */
    private static void line(ServerLevel level, Vec3 from, Vec3 to, ParticleOptions particle, int points) {
        Vec3 delta = to.m_82546_(from);
        for (int i = 0; i <= points; i++) {
            Vec3 point = from.m_82549_(delta.m_82490_(i / (double) points));
            level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_,
                    1, 0.025, 0.025, 0.025, 0.0);
        }
    }

    /**
     * Teleports the caster 1.35 blocks in front of or behind the target along the target's
     * horizontal facing, at the target's height; a facing with almost no horizontal part falls
     * back to +Z. The move only happens when caster.m_9236_().m_45756_ accepts the caster's box
     * shifted by the same movement; otherwise the caster stays put.
     */
    private static void moveNear(NarutoNpcEntity caster, LivingEntity target, boolean behind) {
        Vec3 facing = target.m_20154_();
        Vec3 horizontal = new Vec3(facing.f_82479_, 0.0, facing.f_82481_);
        if (horizontal.m_82556_() < 0.001) {
            horizontal = new Vec3(0.0, 0.0, 1.0);
        }
        horizontal = horizontal.m_82541_().m_82490_(behind ? -1.35 : 1.35);
        Vec3 destination = target.m_20182_().m_82549_(horizontal);
        Vec3 movement = destination.m_82546_(caster.m_20182_());
        if (caster.m_9236_().m_45756_(caster, caster.m_20191_().m_82383_(movement))) {
            caster.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        }
    }

    /**
     * The theme is set by detectTheme and chooses particles, projectile style and the follow-up
     * effects in damage.
     */
    private enum Theme {
        FIRE, WATER, WIND, LIGHTNING, EARTH, WOOD, SHADOW, MIND,
        POISON, SAND, ICE, CRYSTAL, INSECT, WEAPON, CHAKRA
    }

    /**
     * The archetype sets an ActiveCast's step schedule and duration, as well as windup, pose,
     * cooldown and visual.
     */
    private enum Archetype {
        COMBO, AREA, FORM, PROJECTILE, STATUS, SUMMON, TELEPORT, BARRIER, BEAM, TRAP
    }

    /**
     * tier is the technique's row position 0..2; support and volley are fixed from name words at
     * load time.
     */
    private record Technique(String name, Archetype archetype, Theme theme, int tier,
                             boolean support, boolean volley) {}

    private record Profile(String displayName, List<Technique> techniques) {}

    /**
     * Holds UUIDs rather than entity references and resolves both entities on each tick, so the
     * cast ends quietly once either one can no longer be found or fails its checks.
     */
    private static final class ActiveCast {
        private final UUID casterId;
        private final UUID targetId;
        private final Technique technique;
        private final float basePower;
        private final int signature;
        private int age;

        private ActiveCast(UUID casterId, UUID targetId, Technique technique, float basePower) {
            this.casterId = casterId;
            this.targetId = targetId;
            this.technique = technique;
            this.basePower = basePower;
            // The signature is cached once because name, archetype and theme never change.
            this.signature = NarutoNpcCatalogCombat.signature(technique);
        }

        private boolean tick(ServerLevel level) {
            Entity casterEntity = level.m_8791_(casterId);
            Entity targetEntity = level.m_8791_(targetId);
            // Returning true makes tick(level) remove the cast, so losing the caster or the target
            // ends it before any later step fires.
            if (!(casterEntity instanceof NarutoNpcEntity caster) || !caster.m_6084_()
                    || !(targetEntity instanceof LivingEntity target) || !target.m_6084_()) {
                return true;
            }
            // age rises before the schedule runs, so the first processed tick is age 1 and a step
            // at age N runs on the Nth tick after the cast.
            age++;
            // power = basePower * (0.82 + 0.24 * tier) * a scale in 0.92..1.18; base 10, tier 1
            // and scale 1.05 give 10 * 1.06 * 1.05 ≈ 11.1.
            float power = basePower * (0.82F + technique.tier() * 0.24F)
                    * (float) NarutoNpcCatalogCombat.signatureScale(technique, 1, 0.92, 1.18);
            ParticleOptions particle = NarutoNpcCatalogCombat.particle(technique.theme());
            switch (technique.archetype()) {
                case COMBO -> {
                    // Hits start at age 3 and repeat every cadence (3 or 4) ticks for hitCount (3
                    // to 5) hits, each worth power times 0.34 + 0.04 * hitCount. With cadence 3
                    // and 3 hits they land at ages 3, 6 and 9, and the last one uses the finisher
                    // particle. Only hits at ages up to 16 can land before the cast ends.
                    int cadence = 3 + Math.floorMod(signature, 2);
                    int hitCount = 3 + Math.floorMod(signature / 11, 3);
                    if (age >= 3 && (age - 3) % cadence == 0
                            && (age - 3) / cadence < hitCount) {
                        // Only a hit at age 7 (the second hit when cadence is 4) puts the caster
                        // behind the target; every other hit puts it in front.
                        NarutoNpcCatalogCombat.moveNear(caster, target, age == 7);
                        NarutoNpcCatalogCombat.damage(caster, target, power * (0.34F + 0.04F * hitCount),
                                technique.theme(), technique);
                        boolean finisher = (age - 3) / cadence == hitCount - 1;
                        NarutoNpcCatalogCombat.burst(level, target.m_20182_().m_82520_(0.0, 1.0, 0.0),
                                finisher ? ParticleTypes.f_123766_ : particle,
                                11 + Math.floorMod(signature, 7), 0.42);
                    }
                    // The upward launch at age 14 happens once, whether or not the hits reached
                    // that far.
                    if (age == 14) {
                        target.m_20256_(target.m_20184_().m_82520_(0.0, 0.65, 0.0));
                        target.f_19812_ = true;
                    }
                }
                case TELEPORT -> {
                    // A single step at age 4: burst at the old spot, move behind the target, a
                    // 1.18 power hit, then a burst at the target.
                    if (age == 4) {
                        NarutoNpcCatalogCombat.burst(level, caster.m_20182_().m_82520_(0.0, 1.0, 0.0),
                                ParticleTypes.f_123760_, 28, 0.5);
                        NarutoNpcCatalogCombat.moveNear(caster, target, true);
                        NarutoNpcCatalogCombat.damage(caster, target, power * 1.18F,
                                technique.theme(), technique);
                        NarutoNpcCatalogCombat.burst(level, target.m_20182_().m_82520_(0.0, 1.0, 0.0),
                                particle, 32, 0.65);
                    }
                }
                case PROJECTILE -> {
                    // The first shot comes at age 3..5, and volley techniques fire two more shots
                    // volleyGap (3..5) ticks apart. For example firstShot 4 and gap 5 fire at 4, 9
                    // and 14, all before the volley duration of 18.
                    int firstShot = 3 + Math.floorMod(signature, 3);
                    int volleyGap = 3 + Math.floorMod(signature / 7, 3);
                    if (age == firstShot || (technique.volley() && (age == firstShot + volleyGap
                            || age == firstShot + volleyGap * 2))) {
                        // Each shot spawns its own projectile carrying power * 1.05; its other two
                        // numeric arguments grow with tier and are scaled by separately salted
                        // signature buckets.
                        NinjaTechniqueProjectileEntity projectile = new NinjaTechniqueProjectileEntity(
                                level, caster, target,
                                NarutoNpcCatalogCombat.projectileStyle(technique.theme()),
                                (1.08 + technique.tier() * 0.12)
                                        * NarutoNpcCatalogCombat.signatureScale(technique, 2, 0.88, 1.24),
                                power * 1.05F,
                                (0.45 + technique.tier() * 0.2)
                                        * NarutoNpcCatalogCombat.signatureScale(technique, 3, 0.82, 1.22));
                        // The projectile's visual effect comes from the variant and tier, not from
                        // the theme.
                        projectile.setVisualEffect(NpcJutsuVisualCatalog.effect(
                                caster.getVariant(), technique.tier()));
                        level.m_7967_(projectile);
                        NarutoNpcCatalogCombat.line(level, caster.m_146892_(), target.m_146892_(),
                                particle, 18);
                        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11874_,
                                SoundSource.HOSTILE, 0.9F, 0.85F + technique.tier() * 0.12F);
                    }
                }
                // A single step at age 6 deals a 0.58 power hit and adds two tier-scaled effects,
                // plus a third for MIND or SHADOW themes.
                case STATUS -> {
                    if (age == 6) {
                        NarutoNpcCatalogCombat.damage(caster, target, power * 0.58F,
                                technique.theme(), technique);
                        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                                70 + technique.tier() * 30, 3 + technique.tier() * 2));
                        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_,
                                80 + technique.tier() * 35, 1 + technique.tier()));
                        if (technique.theme() == Theme.MIND || technique.theme() == Theme.SHADOW) {
                            target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 90, 1));
                        }
                        NarutoNpcCatalogCombat.line(level, caster.m_146892_(), target.m_146892_(),
                                particle, 34);
                    }
                }
                case TRAP -> {
                    // The warning ring at age 4 marks where the target stands at that moment. The
                    // strike at age 17 hits the target itself wherever it has moved.
                    if (age == 4) {
                        NarutoNpcCatalogCombat.ring(level, target.m_20182_(), particle,
                                2.6 + technique.tier(), 44);
                    }
                    if (age == 17) {
                        NarutoNpcCatalogCombat.damage(caster, target, power,
                                technique.theme(), technique);
                        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                                90 + technique.tier() * 35, 8));
                        NarutoNpcCatalogCombat.burst(level, target.m_20182_().m_82520_(0.0, 0.6, 0.0),
                                particle, 55, 1.0 + technique.tier() * 0.4);
                    }
                }
                case AREA -> {
                    // Pulses fire at ages 7, 15 and 23, and the radius grows a little with age;
                    // tier 0 at age 7 with scale 1 gives 4.8 + 0.56 = 5.36.
                    if (age == 7 || age == 15 || age == 23) {
                        double radius = (4.8 + technique.tier() * 2.2 + age * 0.08)
                                * NarutoNpcCatalogCombat.signatureScale(technique, 4, 0.84, 1.22);
                        // Support areas centre on the caster and heal allies; other areas hit
                        // enemies around the target at 0.38 power with tier-scaled knockback.
                        Vec3 center = technique.support()
                                ? caster.m_20182_() : target.m_20182_();
                        NarutoNpcCatalogCombat.ring(level, center, particle, radius,
                                36 + technique.tier() * 8);
                        if (technique.support()) {
                            NarutoNpcCatalogCombat.healAllies(level, caster, center, radius,
                                    power * 0.46F);
                            level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11871_,
                                    SoundSource.HOSTILE, 0.75F, 1.35F);
                        } else {
                            NarutoNpcCatalogCombat.areaDamage(level, caster, target.m_20182_(), radius,
                                    power * 0.38F, technique.theme(),
                                    0.55 + technique.tier() * 0.22, technique);
                            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_,
                                    SoundSource.HOSTILE, 0.75F, 1.25F - technique.tier() * 0.12F);
                        }
                    }
                }
                case BARRIER -> {
                    // At age 3 the caster buffs itself with two effects lasting 80 + 40 per tier
                    // ticks; a support barrier also heals allies within 4 + tier.
                    if (age == 3) {
                        caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_,
                                80 + technique.tier() * 40, 2 + technique.tier()));
                        caster.m_7292_(new MobEffectInstance(MobEffects.f_19607_,
                                80 + technique.tier() * 40, 0));
                        if (technique.support()) {
                            NarutoNpcCatalogCombat.healAllies(level, caster, caster.m_20182_(),
                                    4.0 + technique.tier(), power * 0.7F);
                        }
                    }
                    // Pulses at ages 8 and 18 hit enemies around the caster and push them away
                    // from it with a fixed knockback of 1.05.
                    if (age == 8 || age == 18) {
                        double radius = 3.4 + technique.tier() * 1.2;
                        NarutoNpcCatalogCombat.ring(level, caster.m_20182_(), particle, radius, 48);
                        NarutoNpcCatalogCombat.areaDamage(level, caster, caster.m_20182_(), radius,
                                power * 0.34F, technique.theme(), 1.05, technique);
                    }
                }
                case BEAM -> {
                    // At age 8 the target takes a direct 1.38 power hit, then a 0.28 power splash
                    // of radius 2.2 + tier around it; the target stands inside the splash and
                    // takes it too.
                    if (age == 8) {
                        NarutoNpcCatalogCombat.line(level, caster.m_146892_(), target.m_146892_(),
                                particle, 52 + technique.tier() * 16);
                        NarutoNpcCatalogCombat.damage(caster, target, power * 1.38F,
                                technique.theme(), technique);
                        NarutoNpcCatalogCombat.areaDamage(level, caster, target.m_20182_(),
                                2.2 + technique.tier(), power * 0.28F, technique.theme(), 0.6,
                                technique);
                        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11739_,
                                SoundSource.HOSTILE, 1.1F, 0.65F);
                    }
                }
                case FORM -> {
                    // Self-buffs at age 3 last 100 + 50 per tier ticks, and the second effect's
                    // amplifier is capped at 2.
                    if (age == 3) {
                        caster.m_7292_(new MobEffectInstance(MobEffects.f_19600_,
                                100 + technique.tier() * 50, technique.tier() + 1));
                        caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_,
                                100 + technique.tier() * 50, Math.min(2, technique.tier())));
                        caster.m_7292_(new MobEffectInstance(MobEffects.f_19596_,
                                100 + technique.tier() * 50, technique.tier() + 1));
                    }
                    // Shockwaves at ages 10 and 22 hit enemies around the caster and use the same
                    // radius for the ring.
                    if (age == 10 || age == 22) {
                        NarutoNpcCatalogCombat.areaDamage(level, caster, caster.m_20182_(),
                                3.5 + technique.tier(), power * 0.52F, technique.theme(), 0.75,
                                technique);
                        NarutoNpcCatalogCombat.ring(level, caster.m_20182_(), particle,
                                3.5 + technique.tier(), 42);
                    }
                }
                case SUMMON -> {
                    // A single strike at age 10 around the target has radius (6 + 2.5 * tier)
                    // scaled by 0.86..1.20; tier 1 at scale 1 gives 8.5. Knockback is 1.15, and
                    // the particle spread is 0.45 of the radius.
                    if (age == 10) {
                        double radius = (6.0 + technique.tier() * 2.5)
                                * NarutoNpcCatalogCombat.signatureScale(technique, 5, 0.86, 1.20);
                        NarutoNpcCatalogCombat.areaDamage(level, caster, target.m_20182_(), radius,
                                power * 1.08F, technique.theme(), 1.15, technique);
                        NarutoNpcCatalogCombat.burst(level, target.m_20182_().m_82520_(0.0, 1.0, 0.0),
                                particle, 85 + technique.tier() * 35, radius * 0.45);
                        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12057_,
                                SoundSource.HOSTILE, 1.25F, 0.72F);
                    }
                }
            }
            // The cast is finished once age reaches its archetype's duration, so steps scheduled
            // at later ages never run.
            return age >= duration();
        }

        /**
         * Lifetime in ticks per archetype; volley projectiles get 18 instead of 13 so all three
         * shots fit.
         */
        private int duration() {
            return switch (technique.archetype()) {
                case COMBO -> 16;
                case PROJECTILE -> technique.volley() ? 18 : 13;
                case AREA -> 28;
                case BARRIER -> 24;
                case BEAM, TELEPORT -> 13;
                case FORM -> 34;
                case STATUS -> 15;
                case SUMMON -> 20;
                case TRAP -> 22;
            };
        }
    }
}
