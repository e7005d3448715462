/*
 * Runs the Android runtime-permission flow for a Unity game and shows localized dialogs around it.
 * ShowStartCheckPermissionDialog must be called first, because it stores the Activity that the
 * storage, voice, camera and phone-state checks and the preference helpers read, and it loads the
 * string list through InitLang. The storage flow goes from startPermissionCheck to doFirstCheck,
 * then to a system request with code 1001, onRequestPermissionsResult, permissionCheck and
 * doCheck. After a visit to the settings screen it loops back through onActivityResult until
 * storage is granted or the player quits. Each flow keeps its pending handler or Unity callback
 * names in static fields, and one-time prompts are remembered as boolean flags in the
 * "permissionCheck" SharedPreferences file.
 */
package com.solbenor.plugins;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;
import com.solbenor.plugins.ui.GameActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtil {
    /**
     * Request code for requestWRPermissions and requestPermissions. It is not final, like
     * REQ_PERMISSION_SETTING, so any caller can change it before a request.
     */
    public static int My_PERMISSION_REQUEST_ALL = 2001;

    /**
     * Used by doFirstCheck and doCheck for the read/write storage pair; onRequestPermissionsResult
     * sends this code on to permissionCheck.
     */
    public static final int MY_PERMISSIONS_REQUEST_RECORD_READ_WRITE = 1001;
    /**
     * Code for the microphone request made by checkVoicePermission and by the retry button of the
     * voice dialog; its result goes to reCheckVoicePermission.
     */
    public static final int MY_PERMISSIONS_REQUEST_RECORD = 1005;
    /**
     * Passed when doCheck opens the app-details settings screen; onActivityResult matches it to
     * rerun permissionCheck when the player comes back.
     */
    public static int REQ_PERMISSION_SETTING = 1002;
    /**
     * Camera request code; its result only releases the camera handler.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 1003;
    /**
     * Phone-state request code; its result only releases the phone-state handler.
     */
    public static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 1004;
    /**
     * Used only by startAppSettings. onActivityResult does not compare against it.
     */
    public static final int REQ_PERMISSION_SETTING_ = 5001;
    /**
     * Shared by the four reqXxx helpers. onRequestPermissionsResult answers it by sending one of
     * the two stored callback names to Unity.
     */
    private static final int SDK_PERMISSION_REQUEST = 5002;
    /**
     * Unity method names for the current 5002 request, where "" means no message is sent. Only
     * reqLocationPermission, reqRecordPermission and reqSpecifiedPermission overwrite them, so
     * reqLocationRecordPermission reuses whatever names were stored last.
     */
    private static String SDK_PERMISSION_DENY_CALLBACK = "";
    private static String SDK_PERMISSION_GRANT_CALLBACK = "";
    /**
     * Permission name recorded by reqRecordPermission and reqSpecifiedPermission when they
     * actually issue a request.
     */
    private static String temp_Request_Permission = "";


    /**
     * Assigned in ShowStartCheckPermissionDialog and null until then, so every check that reads it
     * depends on that call having happened.
     */
    private static Activity activity;
    /**
     * One pending handler per flow. Each check method overwrites its slot, so a second check
     * started before the first result replaces the earlier handler.
     */
    private static ICheckPermissionHandler checkPermissionHandler;
    static ICheckPermissionHandler voicePermmisionHandler;
    private static ICheckPermissionHandler cameraPermmisionHandler;
    private static ICheckPermissionHandler readPhoneStatePermmisionHandler;
    private static Handler mHandler;

    /**
     * Maps the keys "ch", "tw", "en", "tai", "france", "spanish", "portugal" and "korea" to twelve
     * strings in a shared order. The order is: 0 title, 1 intro text, 2 error title, 3
     * storage-denied text, 4 retry/settings button, 5 reject button, 6 microphone-denied text, 7
     * error, 8 damaged-OBB text, 9 store button, 10 OK, 11 exit.
     */
    public static Map<String, ArrayList<String>> MultiLang = new HashMap();
    /**
     * The list InitLang selected. It is null until InitLang runs, and GetMultiLangStr and every
     * dialog here index into it.
     */
    private static ArrayList<String> multiLangList = null;
    /**
     * Eleven on-PC input labels: four directions, four action buttons and three skills. InitLang
     * sets it to either the traditional-Chinese or the Korean set.
     */
    public static ArrayList<String> androidOnPCInputLangList = null;

    /**
     * Needs InitLang to have run. Every language list holds indexes 0 to 11, so any other index
     * throws IndexOutOfBoundsException.
     */
    public static String GetMultiLangStr(int index) {
        return multiLangList.get(index);
    }

    /**
     * Rebuilds every list on each call, replacing the map entries by key, then picks multiLangList
     * from the "packRegion" metadata value. "Global" selects by the GetLang code, "Korean" selects
     * the Korean lists, and any other value keeps the "tw" defaults.
     */
    public static void InitLang(Activity activity) {
        //中文
        ArrayList<String> ch = new ArrayList<String>();
        ch.add("权限请求");
        ch.add("即将提示您给予本游戏几项许可。需要同意以下权限后才能继续进行游戏。请点击OK同意权限，或点击EXIT离开游戏。\n下载游戏更新需要存取档案的权限。");
        ch.add("错误: 请求许可被拒绝");
        ch.add("若您拒绝提供此权限，将无法进入游戏。请允许这些项目：\n存取档案：需要此权限下载更新与读取资源\n");
        ch.add("重试");
        ch.add("拒绝");
        ch.add("若您拒绝提供此权限，将影响无法使用部分功能，或您可之后于设定>应用程序内开启权限。\n录音：需要此权限于游戏内使用语音功能\n");
        ch.add("错误");
        ch.add("检测到游戏OBB文件损坏，请到商店重新安装游戏");
        ch.add("前往商店");
        ch.add("同意");
        ch.add("离开");
        MultiLang.put("ch", ch);

        //繁体
        ArrayList<String> tw = new ArrayList<String>();
        // The shortcut lists stay out of MultiLang and are only published through
        // androidOnPCInputLangList.
        ArrayList<String> tw_shortcut = new ArrayList<String>();
        tw.add("權限請求");
        tw.add("即將提示您給予本遊戲幾項許可。需要同意下述權限後才能繼續進行遊戲。請點擊OK同意權限，或點擊EXIT離開遊戲。\n下載遊戲更新需要存取檔案的權限。");
        tw.add("錯誤: 請求許可被拒絕");
        tw.add("若您拒絕提供此權限，將無法進入遊戲。請允許這些項目：\n存取檔案：需要此權限下載更新與讀取資源\n");
        tw.add("重試");
        tw.add("拒絕");
        tw.add("若您拒絕提供此權限，將影響無法使用部分功能，或您可之後於設定>應用程式內開啟權限。\n錄音：需要此權限於遊戲內使用語音功能\n");
        tw.add("錯誤");
        tw.add("檢測到遊戲OBB文件損壞，請到商店重新安裝遊戲");
        tw.add("前往商店");
        tw.add("同意");
        tw.add("離開");
        //Onpc 简单的语言替换
        tw_shortcut.add("前");
        tw_shortcut.add("左");
        tw_shortcut.add("右");
        tw_shortcut.add("后");

        tw_shortcut.add("右下大按键(投篮/阻攻/篮板)");
        tw_shortcut.add("技能键-下");
        tw_shortcut.add("技能键-中");
        tw_shortcut.add("技能键-上");

        tw_shortcut.add("(大招) 专属技能A");
        tw_shortcut.add("专属技能B");
        tw_shortcut.add("专属技能C");
        MultiLang.put("tw", tw);

        //英文
        ArrayList<String> en = new ArrayList<String>();
        en.add("Permission Request");
        en.add("You are about to be prompted to give the game several permissions. You need to allow the following permissions to continue the game. Please click OK to agree to the permissions, or click EXIT to leave the game. \nDownloading game updates requires permission to access files. ");
        en.add("Error: Request permission denied");
        en.add("If you refuse to provide this permission, you will not be able to enter the game. Please allow these items: \nAccess files: This permission is required to download updates and read resources \n");
        en.add("Settings");
        en.add("Reject");
        en.add("If you refuse to provide this permission, you will not be able to access some functions, OR you may adjust the permission later in Settings > Apps. \nRecording: This permission is required to use the voice function in the game \n");
        en.add("Error");
        en.add("The game OBB file is damaged, please go to the store to reinstall the game.");
        en.add("Go");
        en.add("OK");
        en.add("Exit");
        MultiLang.put("en", en);

        //泰国
        ArrayList<String> th = new ArrayList<String>();
        th.add("คำขออนุญาต");
        th.add("คุณจะได้รับคำขออนุญาตเข้าถึงสิทธิ์หลายรายการ คุณต้องตกลงให้สิทธิ์การเข้าถึงต่อไปนี้เพื่อดำเนินการต่อ โปรดคลิก ตกลง เพื่ออนุญาต หรือคลิก ออก เพื่อออกจากเกม \nการดาวน์โหลดอัปเดตเกมต้องได้รับอนุญาตในการเข้าถึงไฟล์ ");
        th.add("ข้อผิดพลาด: คำขออนุญาตถูกปฏิเสธ");
        th.add("หากคุณปฏิเสธที่จะให้การอนุญาตนี้ คุณจะไม่สามารถเข้าเกมได้ โปรดอนุญาตรายการเหล่านี้: \n การเข้าถึงไฟล์: การอนุญาตนี้จำเป็นสำหรับการดาวน์โหลดการอัปเดตและอ่านทรัพยากร\n");
        th.add("ตั้งค่า");
        th.add("ปฏิเสธ");
        th.add("หากคุณปฏิเสธที่จะให้การอนุญาตนี้ จะมีผลต่อการไม่สามารถใช้งานบางฟังก์ชั่น หรือคุณสามารถตั้งค่าภายหลังได้ที่ ตั้งค่า> แอพ \nการบันทึกเสียง: การอนุญาตนี้จำเป็นต้องใช้ฟังก์ชั่นเสียงในเกม \n");
        th.add("ผิดพลาด");
        th.add("ตรวจพบไฟล์ OBB เสียหาย กรุณาไปที่ร้านค้าและติดตั้งโปรแกรมใหม่");
        th.add("ไป");
        th.add("ตกลง");
        th.add("ออก");
        MultiLang.put("tai", th);

        //韩文
        ArrayList<String> kor = new ArrayList<String>();
        ArrayList<String> kor_shortcut = new ArrayList<String>();
        kor.add("권한 요청");
        kor.add("다음 알림은 게임 이용 시 필요한 권한 항목입니다.\n권한 허용을 원치 않는 경우 EXIT 를 선택하여 게임을 종료합니다.\n필수항목: 저장공간 읽기 및 쓰기(리소스 다운로드)\n선택항목: 마이크(음성채팅)");
        kor.add("오류: 권한 거부");
        kor.add("다음 권한을 거부할 경우 게임 이용이 불가합니다.\n저장공간 읽기 및 쓰기： 업데이트 파일 및 리소스 다운로드\n");
        kor.add("설정");
        kor.add("거부");
        kor.add("다음 권한을 거부할 경우 음성채팅 사용이 불가합니다. (설정>애플리케이션에서 권한 설정)\n마이크: 게임 내 음성채팅\n");
        kor.add("오류");
        kor.add("OBB파일이 손상되었습니다. 게임을 다시 다운로드해 주세요.");
        kor.add("스토어로 이동");
        kor.add("OK");
        kor.add("EXIT");
        MultiLang.put("korea", kor);
        //Onpc 简单的语言替换
        kor_shortcut.add("앞");
        kor_shortcut.add("좌");
        kor_shortcut.add("우");
        kor_shortcut.add("뒤");

        kor_shortcut.add("우측 아래 큰 버튼(슛/마크/리바운드)");
        kor_shortcut.add("스킬버튼-하");
        kor_shortcut.add("스킬버튼-중");
        kor_shortcut.add("스킬버튼-상");

        kor_shortcut.add("(궁극) 전용스킬A");
        kor_shortcut.add("전용스킬B");
        kor_shortcut.add("전용스킬C");

        //法文
        ArrayList<String> fra = new ArrayList<String>();
        fra.add("Demande de permission");
        fra.add("Vous allez être invité à donner plusieurs autorisations au jeu. Vous devez autoriser les autorisations suivantes pour continuer le jeu. Veuillez cliquer sur OK pour accepter les autorisations, ou cliquez sur QUITTER pour quitter le jeu. \nLe téléchargement de mises à jour nécessite une autorisation pour accéder aux fichiers.");
        fra.add("Erreur : Demande d'autorisation refusée");
        fra.add("Si vous refusez de donner cette autorisation, vous ne pourrez pas entrer dans le jeu. Veuillez autoriser ces éléments : \nAccès aux fichiers : Cette autorisation est nécessaire pour télécharger les mises à jour et lire les ressources \n");
        fra.add("Paramètres");
        fra.add("Rejeter");
        fra.add("Si vous refusez de donner cette autorisation, vous ne pourrez pas accéder à certaines fonctions, OU vous pourrez ajuster les autorisations plus tard dans Paramètres > Apps. \nEnregistrement : Cette autorisation est nécessaire pour utiliser la fonction vocale dans le jeu ");
        fra.add("Erreur");
        fra.add("Le fichier OBB du jeu est endommagé, veuillez vous rendre au magasin pour réinstaller le jeu.");
        fra.add("Allez");
        fra.add("OK");
        fra.add("Quitter");
        MultiLang.put("france", fra);

        //西班牙文
        ArrayList<String> spa = new ArrayList<>();
        spa.add("Solicitud de permisos");
        spa.add("Ahora procederemos a solicitar tu autorización para varios permisos del juego. Debes autorizar los siguientes permisos para continuar al juego. Pulsa «Aceptar» para autorizar los permisos o «Salir» para salir del juego. \nPara descargar las actualizaciones del juego, es necesario que autorices el permiso de acceso a archivos.");
        spa.add("Error: Permiso denegado");
        spa.add("Si rechazas autorizar este permiso, no podrás iniciar el juego. Autoriza los siguientes permisos: \nAcceso a archivos: este permiso es necesario para descargar actualizaciones y acceder a recursos");
        spa.add("Configuración");
        spa.add("Rechazar");
        spa.add("Si rechazas autorizar este permiso no podrás acceder a varias de las funciones del juego. Puedes cambiar tus permisos más tarde en el apartado Configuración > Aplicaciones \nGrabación: necesitas autorizar este permiso para utilizar la función de voz en el juego");
        spa.add("Error");
        spa.add("El fichero OBB ha sido dañado. Por favor, descarga el juego de nuevo y reinstala.");
        spa.add("Ir");
        spa.add("OK");
        spa.add("Dejar");
        MultiLang.put("spanish", spa);

        //葡萄牙文
        ArrayList<String> portuguese = new ArrayList<>();
        portuguese.add("Solicitação de permissões");
        portuguese.add("Agora vamos solicitar sua autorização para várias permissões do jogo. Você deve autorizar as seguintes permissões para continuar no jogo. Toque em «Aceitar» para autorizar as permissões ou em «Sair» para sair do jogo. \nPara baixar as atualizações do jogo, é necessário autorizar a permissão de acesso a arquivos. ");
        portuguese.add("Erro: Permissão negada");
        portuguese.add("Se você recusar esta permissão, não poderá iniciar o jogo. Autorize as seguintes permissões: \nAcesso a arquivos: esta permissão é necessária para baixar atualizações e acessar recursos");
        portuguese.add("Configurações");
        portuguese.add("Recusar");
        portuguese.add("Se você recusar esta permissão, não poderá acessar várias funções do jogo. Você pode alterar suas permissões mais tarde em Configurações > Aplicativos \nGravação: é necessário autorizar esta permissão para usar a função de voz no jogo");
        portuguese.add("Erro");
        portuguese.add("O arquivo OBB foi danificado. Por favor, baixe o jogo novamente e reinstale.");
        portuguese.add("Ir");
        portuguese.add("OK");
        portuguese.add("Deixar");
        MultiLang.put("portugal", portuguese);

        String region = PlatformTool.getInstance().GetMetaData("packRegion", activity);

        // Defaults are set before the region test, so a region other than "Global" or "Korean"
        // ends with the traditional-Chinese dialogs and shortcuts.
        multiLangList = MultiLang.get("tw");
        androidOnPCInputLangList = tw_shortcut;
        if (region.equals("Global")) {
            // Codes 0 and 1 give "ch", 3 gives "tai", 6 gives "france", 7 gives "spanish" and 8
            // gives "portugal"; 2, 4, 5 and any other code give "en". For example, code 7 shows
            // Spanish dialogs while the on-PC labels stay on the tw shortcut list.
            int languageCode = PlatformTool.getInstance().GetLang();
            if (languageCode == 0 || languageCode == 1) {
                multiLangList = MultiLang.get("ch");
            } else if (languageCode == 2) {
                multiLangList = MultiLang.get("en");
            } else if (languageCode == 3) {
                multiLangList = MultiLang.get("tai");
            } else if (languageCode == 4) {
                multiLangList = MultiLang.get("en");
            } else if (languageCode == 5) {
                multiLangList = MultiLang.get("en");
            } else if (languageCode == 6) {
                multiLangList = MultiLang.get("france");
            } else if (languageCode == 7) {
                multiLangList = MultiLang.get("spanish");
            } else if (languageCode == 8) {
                multiLangList = MultiLang.get("portugal");
            } else {
                //其他区域显示英文
                multiLangList = MultiLang.get("en");
            }
        } else if (region.equals("Korean")) {
            // Only the Korean region replaces the shortcut list as well.
            multiLangList = MultiLang.get("korea");
            androidOnPCInputLangList = kor_shortcut;
        }
    }

    /**
     * Above API level 28 the storage check is skipped and OnSucc runs at once; the handler is
     * called there without a null check, so it must be non-null on those levels. Otherwise
     * doFirstCheck decides.
     */
    public static void startPermissionCheck(ICheckPermissionHandler handler) {
        PermissionUtil.checkPermissionHandler = handler;
        if (Build.VERSION.SDK_INT > 28) {
            PermissionUtil.checkPermissionHandler.OnSucc();
            return;
        }
        doFirstCheck();
    }

    private static void doFirstCheck() {
        boolean readExternalPermission = false;
        boolean writeExternalPermission = false;
        // Despite the names, each flag is true when that permission is denied.
        readExternalPermission = (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED);
        writeExternalPermission = (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED);

        // If either permission is missing, both are requested together under 1001, and the answer
        // arrives later in onRequestPermissionsResult. OnSucc is called here only when both are
        // already held.
        if (readExternalPermission || writeExternalPermission) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            }, MY_PERMISSIONS_REQUEST_RECORD_READ_WRITE);
        } else {
            if (PermissionUtil.checkPermissionHandler != null)
                PermissionUtil.checkPermissionHandler.OnSucc();
        }
    }

    /**
     * Only launches the system prompt and returns; the two logs bracket the launch, not the
     * player's answer.
     */
    public static void requestWRPermissions(Activity activity) {
        Log.i("Unity", "requestWRPermissions");
        ActivityCompat.requestPermissions(activity,
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                },
                My_PERMISSION_REQUEST_ALL);
        Log.i("Unity", "requestWRPermissions , after request");
    }

    /**
     * Same as requestWRPermissions, for a single caller-chosen permission name.
     */
    public static void requestPermissions(Activity activity, String permission) {
        Log.i("Unity", "requestPermissions , permission :  " + permission);
        ActivityCompat.requestPermissions(activity,
                new String[]{
                        permission
                },
                My_PERMISSION_REQUEST_ALL);
        Log.i("Unity", "requestPermissions , after request");
    }


    /**
     * In the storage flow OnSucc means both storage permissions are held. The voice, camera and
     * phone-state flows call it once their prompt is over, granted or not.
     */
    public interface ICheckPermissionHandler {
        public void OnSucc();
    }

    /**
     * resultCode and data are ignored because permissionCheck reads the permission state afresh;
     * only the return from doCheck's settings screen (1002) triggers it.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_PERMISSION_SETTING) {
            PermissionUtil.permissionCheck();
        }
    }

    /**
     * Only codes 1001, 1005, 1003, 1004 and SDK_PERMISSION_REQUEST are routed here. Results for
     * My_PERMISSION_REQUEST_ALL are not handled in this method.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("Unity", "onRequestPermissionsResult requestCode : " + requestCode);
        if (requestCode == MY_PERMISSIONS_REQUEST_RECORD_READ_WRITE) {
            PermissionUtil.permissionCheck();
        }
        if (requestCode == MY_PERMISSIONS_REQUEST_RECORD) {
            reCheckVoicePermission();
        }
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            reCheckCameraPermission();
        }
        if (requestCode == MY_PERMISSIONS_REQUEST_PHONE_STATE)
            reCheckReadPhoneStatePermission();
        if (requestCode == SDK_PERMISSION_REQUEST) {
            // Starts false when grantResults is empty, as with a cancelled request, so that case
            // sends the deny callback. Otherwise every entry must be granted; for example, fine
            // location granted with coarse denied gives false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            String callback = granted ? SDK_PERMISSION_GRANT_CALLBACK : SDK_PERMISSION_DENY_CALLBACK;
            // An empty name means the requester supplied none, so nothing is sent to the
            // "PlatformTool" object.
            if (!"".equals(callback))
                UnityPlayer.UnitySendMessage("PlatformTool", callback, "");
        }
    }

    /**
     * Runs after a storage request or a settings visit. If either permission is still denied, it
     * shows a dialog that cannot be cancelled, using title 2 and text 3. Button 4 leads to doCheck
     * and button 5 finishes the activity, so the player cannot continue without storage. If both
     * are held, OnSucc runs.
     */
    private static void permissionCheck() {
        boolean readExternalPermission = (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED);
        boolean writeExternalPermission = (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED);
        mHandler = new MyHandler();
        if (readExternalPermission || writeExternalPermission) {
            String errMessage = multiLangList.get(3);

            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(multiLangList.get(2))
                    .setMessage(errMessage)
                    .setCancelable(false).setPositiveButton(multiLangList.get(4), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            doCheck();
                        }
                    }).setNegativeButton(multiLangList.get(5), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    }).create();
            dialog.show();
        } else {
            if (PermissionUtil.checkPermissionHandler != null)
                PermissionUtil.checkPermissionHandler.OnSucc();
        }
    }

    /**
     * Both rationale flags being true means the system will still show its prompt, so the pair is
     * requested again under 1001. If either flag is false, the app-details screen opens under
     * 1002, which onActivityResult routes back to permissionCheck. That covers the case where the
     * player chose not to be asked again, since a new request would be denied without any prompt.
     */
    private static void doCheck() {
        boolean readShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean writeShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 权限没有被选中不再提示
        if (readShow && writeShow) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, MY_PERMISSIONS_REQUEST_RECORD_READ_WRITE);
        } else {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + activity.getPackageName());
            intent.setData(uri);
            activity.startActivityForResult(intent, REQ_PERMISSION_SETTING);
        }
    }

    /**
     * From API 26 it opens the install-unknown-apps page for this package; earlier versions get
     * the general security page. Any exception, such as no activity handling the intent, falls
     * back to the app-details page.
     */
    public static void openInstallAppSetting(Activity activity) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            } else {
                activity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
            }
        } catch (Exception e) {
            openPermissionSetting(activity);
            Log.e("Unity", e.getMessage());
        }
    }

    /**
     * From API 26 the package and uid go under the framework's extra keys; up to API 25 the older
     * app_package and app_uid extras are used. An exception while building or starting the intent
     * falls back to openPermissionSetting.
     */
    public static void openNotificationSetting(Activity activity) {
        try {
            Intent localIntent = new Intent();
            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                localIntent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                localIntent.putExtra("android.provider.extra.CHANNEL_ID", activity.getApplicationInfo().uid);
            } else if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N_MR1) {
                localIntent.putExtra("app_package", activity.getPackageName());
                localIntent.putExtra("app_uid", activity.getApplicationInfo().uid);
            } else if ("MI 6".equals(Build.MODEL)) {
                localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                localIntent.setData(uri);
                localIntent.setAction("com.android.settings/.SubSettings");
            } else {
                openPermissionSetting(activity);
            }
            activity.startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
            openPermissionSetting(activity);
        }
    }

    /**
     * Opens this package's app-details page. Failures are only logged, so the caller gets no
     * signal.
     */
    public static void openPermissionSetting(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + activity.getPackageName());
            intent.setData(uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("Unity", e.getMessage());
        }
    }

    /**
     * Returns true when the permission counts as denied. The pseudo name
     * "android.permission.NOTIFICATION" reports whether notifications are disabled for the app.
     * REQUEST_INSTALL_PACKAGES uses canRequestPackageInstalls from API 26 and counts as not denied
     * below it. Any other name goes to checkSelfPermission. If an exception is thrown, status
     * keeps its initial true, so errors read as denied.
     */
    public static boolean permissionIsDenied(Activity activity, String permissionName) {
        boolean status = true;
        try {
            if (permissionName.equals("android.permission.NOTIFICATION")) {
                status = !NotificationManagerCompat.from(activity).areNotificationsEnabled();
            } else if (permissionName.equals(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    status = !activity.getPackageManager().canRequestPackageInstalls();
                } else {
                    status = false;
                }
            } else {
                status = (ContextCompat.checkSelfPermission(activity, permissionName) == PackageManager.PERMISSION_DENIED);
            }
        } catch (Exception e) {
            Log.e("Unity", e.getMessage());
        }
        return status;
    }


    /**
     * Builds on GameActivity.activity(), not the stored activity. The negative button is added
     * only when showNegative is true. When isCallBackUnity is true, each button sends its own
     * function name to the Unity "PlatformTool" object with an empty argument. The dialog cannot
     * be cancelled, so only a button closes it.
     */
    public static void ShowDialog(final String title, final String message, Boolean showNegative, final String negativeText, final String positiveText, final Boolean isCallBackUnity, final String _callBackCancleFuncName, final String _callBackSureFuncName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.activity());
        builder.setTitle(title);
        builder.setMessage(message);
        if (showNegative)
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (isCallBackUnity) {
                        UnityPlayer.UnitySendMessage("PlatformTool", _callBackCancleFuncName, "");
                    }

                }
            });
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (isCallBackUnity) {
                    UnityPlayer.UnitySendMessage("PlatformTool", _callBackSureFuncName, "");
                }
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * The constructor is private; instances are made only inside this class, in permissionCheck
     * and ShowStartCheckPermissionDialog, and kept in mHandler.
     */
    public static class MyHandler extends Handler {
        private MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            throw new RuntimeException();
        }
    }

    /**
     * The activity is stored before the region test. If NotChineseRegion returns false, the method
     * returns without running InitLang and without calling the handler. Otherwise the intro dialog
     * appears on the first run only: OK (index 10) calls the handler and Exit (index 11) finishes
     * the activity. Later runs call the handler at once.
     */
    public static void ShowStartCheckPermissionDialog(Activity activity, final ICheckPermissionHandler handler) {
        PermissionUtil.activity = activity;
        if (!PlatformTool.getInstance().NotChineseRegion(GameActivity.activity()))
            return;

        InitLang(activity);
        SharedPreferences permissionCheck = PermissionUtil.activity.getSharedPreferences("permissionCheck", Context.MODE_PRIVATE);
        // getAndSaveVal sets the flag before the player answers, so the intro is not shown again
        // on the next launch even after Exit.
        boolean isChecked = getAndSaveVal("isChecked");
        if (!isChecked) {
            mHandler = new MyHandler();
            AlertDialog dialog = new AlertDialog.Builder(GameActivity.activity())
                    .setTitle(multiLangList.get(0))
                    .setMessage(multiLangList.get(1))
                    .setCancelable(false)
                    .setPositiveButton(multiLangList.get(10), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (handler != null) {
                                handler.OnSucc();
                            }
                        }
                    }).setNegativeButton(multiLangList.get(11), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionUtil.activity.finish();
                        }
                    }).create();
            dialog.show();
        } else {
            if (handler != null)
                handler.OnSucc();
        }
    }

    /**
     * The return value depends only on checkSelfPermission, so it is true whenever the permission
     * is currently denied. The log text is the same for every permission name.
     */
    public static boolean needShowConfirmWin(Activity activity, String permissionName) {
        boolean isRefuseForever = false;
        isRefuseForever = (ContextCompat.checkSelfPermission(activity, permissionName) == PackageManager.PERMISSION_DENIED);
        Log.i("Unity", "isVoicePermissionRefuse");
        if (isRefuseForever) {
            ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName);
        }
        return isRefuseForever;
    }

    /**
     * Set when the microphone explanation dialog is first shown and never reset in this class, so
     * that dialog appears at most once per process.
     */
    static boolean isCheckVoice = false;

    /**
     * Sends "GetMicroPhoneStatus" to Unity on every call. The microphone is requested only on the
     * first call ever (flag "isVoiceChecked") and only if it is missing, with the answer going to
     * reCheckVoicePermission. In every other case the handler runs immediately.
     */
    public static void checkVoicePermission(ICheckPermissionHandler handler) {
        PermissionUtil.voicePermmisionHandler = handler;
        boolean isChecked = getAndSaveVal("isVoiceChecked");
        boolean noVoicePermission = (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED);
        UnityPlayer.UnitySendMessage("PlatformTool", "GetMicroPhoneStatus","");
        if (!isChecked && noVoicePermission) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_RECORD);
        } else {
            if (voicePermmisionHandler != null) {
                voicePermmisionHandler.OnSucc();
            }
        }


    }

    /**
     * Follows the same once-only pattern under "isCameraChecked". The result goes to
     * reCheckCameraPermission, which releases the handler whatever the answer was.
     */
    public static void checkCameraPermission(ICheckPermissionHandler handler) {
        PermissionUtil.cameraPermmisionHandler = handler;
        boolean isChecked = getAndSaveVal("isCameraChecked");
        boolean noCameraPermission = (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED);
        if (!isChecked && noCameraPermission) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            if (cameraPermmisionHandler != null) {
                cameraPermmisionHandler.OnSucc();
            }
        }


    }

    /**
     * Follows the same once-only pattern under "isReadPhoneStateChecked". The answer only releases
     * the phone-state handler.
     */
    public static void checkReadPhonePermission(ICheckPermissionHandler handler) {
        PermissionUtil.readPhoneStatePermmisionHandler = handler;
        boolean isChecked = getAndSaveVal("isReadPhoneStateChecked");
        boolean noPhoneStatePermission = (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED);
        if (!isChecked && noPhoneStatePermission) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_PHONE_STATE);
        } else {
            if (readPhoneStatePermmisionHandler != null) {
                readPhoneStatePermmisionHandler.OnSucc();
            }
        }


    }

    /**
     * The explanation dialog is shown only when the microphone is still denied, the system would
     * still prompt, and the dialog has not been shown yet. Retry (index 4) requests again under
     * 1005, which comes back here. Because isCheckVoice is now true, that second pass goes
     * straight to OnSucc whatever the answer. Reject (index 5) also calls OnSucc.
     */
    public static void reCheckVoicePermission() {
        boolean needShowSetting = (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED);
        boolean showPermission = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);
        if (!isCheckVoice) {
            if (needShowSetting && showPermission) {
                isCheckVoice = true;
                String errMessage = multiLangList.get(6);
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(multiLangList.get(2))
                        .setMessage(errMessage)
                        .setCancelable(false).setPositiveButton(multiLangList.get(4), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_RECORD);
                            }
                        }).setNegativeButton(multiLangList.get(5), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (voicePermmisionHandler != null) {
                                    voicePermmisionHandler.OnSucc();
                                }
                            }
                        }).create();
                dialog.show();
                return;
            }
        }

        if (voicePermmisionHandler != null) {
            voicePermmisionHandler.OnSucc();
        }
    }


    /**
     * The handler runs whatever the grant result was, so callers must check the permission
     * themselves.
     */
    public static void reCheckCameraPermission() {
        if (cameraPermmisionHandler != null) {
            cameraPermmisionHandler.OnSucc();
        }
    }

    /**
     * Like the camera recheck, this releases the handler without looking at the answer.
     */
    public static void reCheckReadPhoneStatePermission() {
        if (readPhoneStatePermmisionHandler != null) {
            readPhoneStatePermmisionHandler.OnSucc();
        }
    }

    /**
     * Writes true without reading the old value. apply() saves asynchronously.
     */
    public static void saveVal(String key) {
        SharedPreferences permissionCheck = PermissionUtil.activity.getSharedPreferences("permissionCheck", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = permissionCheck.edit();
        edit.putBoolean(key, true);
        edit.apply();
    }

    /**
     * Reads the key and then sets it to true. The first call for a key returns false and later
     * calls return true for as long as the preferences survive, which is how the checks offer each
     * prompt only once.
     */
    public static boolean getAndSaveVal(String key) {
        boolean result = false;
        SharedPreferences permissionCheck = PermissionUtil.activity.getSharedPreferences("permissionCheck", Context.MODE_PRIVATE);
        result = permissionCheck.getBoolean(key, false);
        SharedPreferences.Editor edit = permissionCheck.edit();
        edit.putBoolean(key, true);
        edit.apply();

        return result;
    }

    /**
     * The request code 5001 is not matched by onActivityResult, so returning from this settings
     * page starts no recheck here.
     */
    public static void startAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, PermissionUtil.REQ_PERMISSION_SETTING_);
    }

    /**
     * Only the argument is checked, not the stored temp_Request_Permission.
     */
    public static boolean isOpenSpecifiedPermission(String permission) {
        return GameActivity.activity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only missing location permissions are requested. When both are already held, no request is
     * made and no callback reaches Unity. A null or empty callback name is stored as "", which
     * suppresses that message.
     */
    public static void reqLocationPermission(String deny_callback, String grant_callback) {
        List<String> permission_list = new ArrayList<>();
        boolean fineGranted = GameActivity.activity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarseGranted = GameActivity.activity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!fineGranted) {
            permission_list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!coarseGranted) {
            permission_list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (permission_list.size() > 0) {
            SDK_PERMISSION_DENY_CALLBACK = (deny_callback == null || "".equals(deny_callback)) ? "" : deny_callback;
            SDK_PERMISSION_GRANT_CALLBACK = (grant_callback == null || "".equals(grant_callback)) ? "" : grant_callback;
            GameActivity.activity().requestPermissions(permission_list.toArray(new String[permission_list.size()]), SDK_PERMISSION_REQUEST);
        }
    }

    /**
     * Requests any missing location and microphone permissions together under 5002 without setting
     * callback names. The result therefore uses the names stored by the last helper, which are ""
     * in a fresh process.
     */
    public static void reqLocationRecordPermission() {
        List<String> permission_list = new ArrayList<>();
        boolean fineGranted = GameActivity.activity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarseGranted = GameActivity.activity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean recordGranted = GameActivity.activity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (!fineGranted) {
            permission_list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!coarseGranted) {
            permission_list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (!recordGranted) {
            permission_list.add(Manifest.permission.RECORD_AUDIO);
        }

        if (permission_list.size() > 0) {
            GameActivity.activity().requestPermissions(permission_list.toArray(new String[permission_list.size()]), SDK_PERMISSION_REQUEST);
        }
    }

    /**
     * If the microphone is already granted, the method returns without sending the grant callback.
     */
    public static void reqRecordPermission(String deny_callback, String grant_callback) {
        List<String> permission_list = new ArrayList<>();
        boolean granted = GameActivity.activity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            permission_list.add(Manifest.permission.RECORD_AUDIO);
        }

        if (permission_list.size() > 0) {
            temp_Request_Permission = Manifest.permission.RECORD_AUDIO;
            SDK_PERMISSION_DENY_CALLBACK = (deny_callback == null || "".equals(deny_callback)) ? "" : deny_callback;
            SDK_PERMISSION_GRANT_CALLBACK = (grant_callback == null || "".equals(grant_callback)) ? "" : grant_callback;
            GameActivity.activity().requestPermissions(permission_list.toArray(new String[permission_list.size()]), SDK_PERMISSION_REQUEST);
        }
    }

    /**
     * Works for any permission name. An already granted permission leads to no request and no
     * callback, so Unity should check isOpenSpecifiedPermission first.
     */
    public static void reqSpecifiedPermission(String permission, String deny_callback, String grant_callback) {
        List<String> permission_list = new ArrayList<>();
        boolean granted = GameActivity.activity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            permission_list.add(permission);
        }
        if (permission_list.size() > 0) {
            temp_Request_Permission = permission;
            SDK_PERMISSION_DENY_CALLBACK = (deny_callback == null || "".equals(deny_callback)) ? "" : deny_callback;
            SDK_PERMISSION_GRANT_CALLBACK = (grant_callback == null || "".equals(grant_callback)) ? "" : grant_callback;
            GameActivity.activity().requestPermissions(permission_list.toArray(new String[permission_list.size()]), SDK_PERMISSION_REQUEST);
        }
    }

    /**
     * Follows the framework rule: true only after an earlier denial without "don't ask again". It
     * is false both before the first request and after a permanent denial.
     */
    public static boolean isShouldShowRequestPermissionRationale(String permissionName) {
        return GameActivity.activity().shouldShowRequestPermissionRationale(permissionName);
    }

}
