/*
 * Builds per-channel programme schedules from a JSON endpoint whose URL comes from MySettings.
 * fetchDaySchedule turns a channel name and a date into a query on that URL and reads the epg_data
 * array into EpgEntry objects. It returns an empty EpgList on any failure. refreshSchedules first
 * fetches offset 0 as a probe, and only when that yields entries does it replace the channel's
 * days with nine per-day lists and notify the optional UpdateListener.
 */
package app.epg;

import b.b.k.k;

import app.common.Lg;
import app.model.ChannelEpg;
import app.model.EpgEntry;
import app.model.EpgList;

import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import setting.MySettings;

public class EpgFetcher {
   /**
    * Optional; refreshSchedules checks it for null before notifying.
    */
   public UpdateListener listener;

   public EpgFetcher() {
      // Channel name tables are built here but not kept.
      Arrays.asList("CCTV1", "CCTV2", "CCTV3", "CCTV4", "CCTV5", "CCTV6", "CCTV7", "CCTV8", "CCTV9", "CCTV10", "CCTV11", "CCTV12", "CCTV13", "CCTV14", "CCTV14", "CCTV15", "CCTV5+", "北京纪实", "上海纪实", "上海纪实", "金鹰纪实", "新视觉", "幸福彩", "新娱乐", "全纪实", "第一财经", "劲爆体育", "游戏风云", "动漫秀场", "欢笑剧场", "魅力音乐", "中国交通", "哈哈少儿", "卡酷少儿", "山西少儿", "广东少儿", "广州少儿", "新疆少儿", "北京卫视", "北京文艺", "北京体育", "湖南卫视", "湖南经视", "湖北卫视", "上海东方", "上海新闻", "上海体育", "上海电视剧", "四川卫视", "重庆卫视", "江苏卫视", "深圳卫视", "山东卫视", "天津卫视", "浙江卫视", "黑龙江卫视", "广东卫视", "辽宁卫视", "安徽卫视", "广西卫视", "东南卫视", "江西卫视", "河北卫视", "央视娱乐", "央视电影", "CCTV高网", "CCTV风云足球", "CCTV风云音乐", "CCTV风云剧场", "CCTV怀旧剧场", "教育一套", "教育二套", "教育三套", "空中课堂", "北京卫视", "北京文艺", "北京科教", "北京影视", "北京财经", "北京体育", "北京生活", "北京青年", "北京新闻", "北京国际", "四川卫视", "四川康巴", "上海东方", "上海生活", "上海新闻", "上海体育", "上海艺术", "上海国际", "上海第一", "上海东方", "上海新娱", "上海炫动", "上海极速", "湖南卫视", "湖南都市", "湖南经视", "湖南电影", "湖南公共", "湖南电视剧", "湖南国际", "湖南娱乐", "湖南金鹰", "湖南快乐", "长沙经贸", "长沙互动", "长沙新闻", "长沙女性", "长沙政法", "江苏卫视", "江苏城市", "江苏教育", "江苏影视", "江苏公共", "江苏体育", "江苏国际", "南京生活", "无锡新闻", "无锡都市", "无锡经济", "无锡教育", "江阴民生", "江阴新闻", "安徽卫视", "安徽科教", "安徽经济", "安徽影视", "安徽综艺", "安徽公共", "安徽人物", "安徽国际", "浙江卫视", "钱江都市", "浙江经济", "浙江影视", "浙江教育", "浙江民生", "浙江公共", "浙江国际", "山西卫视", "山西经济", "山西科教", "山西影视", "山西公共", "黄河新闻", "中国黄河", "广东卫视", "广东新闻", "广东体育", "广东珠江", "广东公共", "广东嘉佳", "广东经济", "广东南方", "广东南方", "广东影视", "广州综合", "广州新闻", "广州竞赛", "广州经济", "广州生活", "广州影视", "深圳卫视", "深圳国际", "新疆卫视", "维语新闻", "维语综艺", "维语经济", "兵团卫视", "河南卫视", "河南都市", "河南国际", "河北卫视", "河北都市", "河北经济", "河北影视", "广西卫视", "广西都市", "广西综艺", "甘肃卫视", "甘肃文化", "云南卫视", "云南公共", "云南国际", "江西卫视", "江西影视", "天津卫视", "天津科教", "陕西卫视", "陕西农林", "东南卫视", "海峡卫视", "厦门卫视", "厦门国际", "重庆卫视", "重庆国际", "山东卫视", "山东国际", "山东教育", "湖北卫视", "武汉电视剧", "吉林卫视", "延边卫视", "辽宁卫视", "黑龙江卫视", "西藏卫视", "内蒙古卫", "宁夏卫视", "青海卫视", "旅游卫视", "贵州卫视", "影像中国", "新华新闻", "CNCWorld", "CGTN", "CGTN Documentary", "CGTN Russian", "CGTN French", "CGTN Spanish", "CGTN Arabic", "凤凰香港", "凤凰中文", "凤凰资讯", "凤凰电影", "明珠台", "翡翠台", "TVB星河", "有线新闻", "有线剧集", "有线体育", "有线足球", "有线新闻", "香港卫视", "星空卫视", "阳光卫视", "功夫卫视", "澳门卫视", "澳亚卫视", "国际电影", "民视", "中视", "公视", "华视", "台视", "中天新闻", "中天综合", "非凡新闻", "东森综合", "东森超视", "东森财经", "东森新闻", "东森洋片", "东森幼幼", "东森电影", "CINEMAX", "HBO", "AXN", "ChannelV", "CHC高清", "CHC动作", "CHC家庭", "卫视体育", "卫视体育2台", "欧洲体育新闻", "KBSWorld", "探索亚洲", "国家地理", "AXN亚洲", "德国之声", "福克斯新闻", "法兰西新闻", "BBC新闻", "BBC探索", "HBO亚洲", "日本放送协会", "俄罗斯国际", "ACM盟传媒", "环球龙视", "北美中国之窗", "美国有线电视", "美国全国广播");
      Arrays.asList("CCTV1HD", "CCTV2HD", "CCTV3HD", "CCTV4HD", "CCTV5HD", "CCTV6HD", "CCTV7HD", "CCTV8HD", "CCTV9HD", "CCTV10HD", "CCTV11", "CCTV12HD", "CCTVNEWS", "CCTVChildHD", "CCTVChild", "CCTVMusic", "CCTV5AHD", "BTVJiShiHD", "SHJiShiHD", "SHJiShi", "HuNanJiShi", "XSJHD", "XingFuCaiHD", "DongFangYuLeHD", "QuanJiShiHD", "CBNHD", "JinBaoSportHD", "YouXiFYHD", "DongManXCHD", "HuanXiaoJCHD", "MeiLiYYHD", "DuShiJCHD", "SHChild", "KAKU", "Shan1XiChild", "TVSChild", "GZChild", "XJTV12", "BTV1HD", "BTV2HD", "BTV6HD", "HuNanHD", "HuNanFinanceHD", "HuBeiHD", "SHDongFangHD", "SHNewsHD", "SHSportHD", "SHTeleplayHD", "SiChuanTVHD", "ChongQingHD", "JiangSuHD", "ShenZhenHD", "ShanDongHD", "TianJinHD", "ZheJiangHD", "HeiLongJiangHD", "GuangDongHD", "LiaoNingHD", "AnHuiHD", "GuangXiHD", "DongNanHD", "JiangXiHD", "HeBeiHD", "CCTVYuLe", "CCTV6World", "CCTVGW", "CCTVFYZQ", "CCTVFYYY", "CCTVFYJC", "CCTVHJJC", "CETV1", "CETV2", "CETV3", "CETVSky", "BTV1", "BTV2", "BTV3", "BTV4", "BTV5", "BTV6", "BTV7", "BTV8", "BTV9", "BTVWorld", "SiChuanTV", "KangBaTV", "SHDongFangTV", "SHFashion", "SHNews", "SHSport", "SHYiShu", "ICS", "CBN", "SHDongFangWorld", "DongFangYuLe", "TOONMAXTV", "ChannelMax", "HuNanTV", "HuNanCity", "HuNanFinance", "HuNanMovie", "HuNanPublic", "HuNanTeleplay", "HuNanWorld", "HuNanYuLe", "HuNanKT", "KuaiLeGou", "ChangShaFinance", "ChangShaHuDong", "ChangShaNews", "ChangShaWomen", "ChangShaZhengFa", "JiangSuTV", "JiangSuCity", "JiangSuEdu", "JiangSuMovie", "JiangSuPublic", "JiangSuTiYu", "JiangSuWorld", "NanJingLife", "WuXiNews", "WuXiInfo", "WuXiFinance", "WuXiEdu", "JiangYinMinSheng", "JiangYinNews", "AnHuiTV", "AnHuiEdu", "AnHuiFinance", "AnHuiMovie", "AnHuiZongYi", "AnHuiPublic", "AnHuiPeople", "AnHuiWorld", "ZheJiangTV", "ZheJiangCity", "ZheJiangFinance", "ZheJiangFilm", "ZheJiangEdu", "ZheJiangMinSheng", "ZheJiangPublic", "ZheJiangWorld", "Shan1XiTV", "Shan1XiFinance", "Shan1XiEdu", "Shan1XiFilm", "Shan1XiPublic", "HuangHeNews", "ChinaHuangHe", "GuangDongTV", "GDNews", "GDSport", "GDZhuJiang", "GDPublic", "GDKT", "TVSFinance", "TVSCity", "SouthTV", "TVSMovie", "GZTV", "GZNews", "GZJingSai", "GZFinance", "GZEnglish", "GZMovie", "ShenZhenTV", "ShenZhenWorld", "XinJiangTV", "XJTV2", "XJTV5", "XJTV9", "BingTuanTV", "HeNanTV", "HeNanCity", "HeNanWorld", "HeBeiTV", "HeBeiCity", "HeBeiFinance", "HeBeiMovie", "GuangXiTV", "GuangXiCity", "GuangXiZongYi", "GanSuTV", "GanSuMovie", "YunNanTV", "YunNanPublic", "YunNanWorld", "JiangXiTV", "JiangXiMovie", "TianJinTV", "TianJinEdu", "Shan3XiTV", "Shan3XiNL", "DongNanTV", "HaiXiaTV", "XiaMenTV", "XiaMenWorld", "ChongQingTV", "ChongQingWorld", "ShanDongTV", "TaiShanTV", "SDETV", "HuBeiTV", "WuHanTeleplay", "JiLinTV", "CYS", "LiaoNingTV", "HeiLongJiangTV", "XiZangTV", "NeiMengGuTV", "NingXiaTV", "QingHaiTV", "TravelTV", "GuiZhouTV", "vVceoChina", "XinHuaNews", "XinHuaNewsEn", "CCTVEN", "CCTV9World", "CCTVR", "CCTVF", "CCTVE", "CCTVA", "PhoenixHKHD", "PhoenixTVHD", "PhoenixinfoTVHD", "PhoenixMovie", "XGMingZhu", "XGFeiCui", "TVBXH", "ICABLENews", "ICABLEJJ", "ICABLESport", "ICABLEFB", "ICABLENewsLive", "HKSTV", "XingKongTV", "SunShineTV", "KungFu", "MSTV", "MasTV", "StarMovies", "FTVN", "CTV", "PTS", "CTS", "TTV", "CtitvN", "Ctitv", "USTV", "ETTVZH", "ETTVCS", "ETTVFinance", "ETTVNews", "ETTVYP", "ETTVYR", "ETTVM", "CINEMAX", "HBO", "AXN", "ChannelV", "CHCMovieHD", "CHCAM", "CHCFM", "StarSport1", "StarSport2", "Eurosport", "KBSWorld", "Discovery", "NatGeo", "AXN", "DWTV", "FoxNews", "France24", "BBCWorldNews", "BBCWorldNews4", "HBO", "NHK", "RTRPlaneta", "vmeihuachuanmei", "vGDTV", "vChinaWindow", "CNN", "CNBC");
   }

   /**
    * Returns one day's entries for a channel. Every failure path yields an empty EpgList, so
    * callers cannot tell a failed fetch from a day with no data.
    */
   public EpgList fetchDaySchedule(String channelName, String date) {
      try {
         String url = MySettings.get().getEpgUrl();
         // An empty EPG URL returns at once without calling k.i.g. A null URL throws here, and the
         // catch returns an empty list.
         if (url.isEmpty()) {
            return new EpgList();
         } else {
            // URLEncoder uses form encoding, so a space becomes "+" and is rewritten to "%20",
            // while a literal plus is already "%2B" and survives. For example, a value "CCTV5+ HD"
            // from Lg.ep becomes "CCTV5%2B+HD" and then "CCTV5%2B%20HD".
            url = url + "?ch=" + URLEncoder.encode(Lg.ep(channelName), "utf-8").replace("+", "%20");
            // The date is appended as given, without encoding.
            url = url + "&date=" + date;
            String raw = k.i.g(url);
            EpgList list = new EpgList();
            // Text that is not a JSON object throws and falls to the catch.
            JSONObject json = new JSONObject(raw);
            // A missing or non-array "epg_data" gives null, which leaves the list empty.
            JSONArray data = json.optJSONArray("epg_data");
            if (data != null) {
               for(int i = 0; i < data.length(); ++i) {
                  // A non-object element makes item null, so the next call throws and the catch
                  // discards the whole day. Missing keys read as empty strings through optString.
                  JSONObject item = data.optJSONObject(i);
                  String title = item.optString("title");
                  String start = item.optString("start");
                  String end = item.optString("end");
                  // Entries keep the response order, and start and end stay as the raw strings.
                  list.add(new EpgEntry(start, end, title));
               }
            }

            // A single entry counts as no schedule.
            if (list.size() == 1) {
               list = new EpgList();
            }

            return list;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return new EpgList();
      }
   }

   /**
    * Probes offset 0 first, and only if that day has entries it clears epg.days and refills it
    * with nine lists for offsets -6 through 2. Index 6 then holds offset 0 and index 8 holds
    * offset 2, and offset 0 is fetched twice. Loop days are added even when empty, so a successful
    * refresh leaves nine entries. An empty probe leaves days untouched and sends no notification.
    */
   public void refreshSchedules(ChannelEpg epg) {
      // Set before any fetch, so it changes even when the probe comes back empty.
      Lg.last = epg.name;
      String today = DateUtil.getDate(0);
      EpgList test = this.fetchDaySchedule(epg.name, today);
      if (test.size() > 0) {
         epg.days.clear();

         for(int i = -6; i < 3; ++i) {
            String date = DateUtil.getDate(i);
            test = this.fetchDaySchedule(epg.name, date);
            epg.days.add(test);
         }

         // Reached only after a non-empty probe, even if every one of the nine later fetches came
         // back empty.
         if (this.listener != null) {
            this.listener.onRefreshed();
         }
      }

   }

   public interface UpdateListener {
      void onRefreshed();
   }
}
