/*
 * Computes approximate ground distances in kilometres between longitude/latitude points and orders
 * TweixMap entries by them. pointsDistanceShortest first writes each entry's distance from the
 * given point onto the entry. It then sorts that same list using an instance of this class, whose
 * compare reads only the stored distances, so the distances must be set before sorting.
 */
package cn.com.torbelor.weixin.service;

import cn.com.torbelor.weixin.entity.TweixMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 计算经纬度的距离
 *
 */
public class MapDistance implements Comparator {
    private static final double PI = 3.141592653589793;
    /* 地球半径 */
    private static final double R = 6371.229;

    /**
     * 计算两点之间地理距离 @param lon1 @param lat1 @param lon2 @param lat2 @return 返回的距离，单位km
     */
    public static double getDistance(double lon1, double lat1, double lon2, double lat2) {
        double x, y;
        // Converts the longitude gap from degrees to kilometres and shrinks it by the cosine of
        // the mean latitude; e.g. 1 degree of longitude at latitude 60 gives about 111.2 × 0.5 =
        // 55.6 km.
        x = (lon2 - lon1) * PI * R * Math.cos(((lat1 + lat2) / 2) * PI / 180) / 180;
        y = (lat2 - lat1) * PI * R / 180;
        // Treats the small patch as flat and returns the straight-line length in km.
        return Math.hypot(x, y);
    }

    /**
     * 求多个经纬度的距离，从小到大排序
     * @param maps
     * @param lon
     * @param lat
     * @return
     */
    public static List<TweixMap> pointsDistanceShortest(List<TweixMap> maps,String lon,String lat)
    {
       for(TweixMap map:maps)
       {
    	   // The entry's X is used as longitude and its Y as latitude; a null or non-numeric
    	   // coordinate makes parseDouble throw, which ends the loop.
    	   double mydis=MapDistance.getDistance(Double.parseDouble(lon), Double.parseDouble(lat), Double.parseDouble(map.getX()), Double.parseDouble(map.getY()));
    	   map.setDistance(mydis);
       }
       // Sorts the caller's list in place, nearest first, and returns that same list.
       Collections.sort(maps,new MapDistance());
       return maps;
    	  
    }
    
    public static void test()
    {
    	  List<Double> dists=new ArrayList<Double>();
   	   dists.add(11.222);
   	   dists.add(11.223);
   	   dists.add(13.223);
   	   dists.add(19.523);
   	   dists.add(19.5);
   	   dists.add(19.0);
   	   Collections.sort(dists);
   	   for(double vet:dists)
   	   {
   		   System.out.println(vet+"*****");
   	   }
    }
    public static void main(String[] args) {
    	test();
    }

	/**
	 * Compares boxed Doubles rather than TweixMap entries and prints its result; sorting uses
	 * compare, not this method.
	 */
	public int compareold(Object o1, Object o2) {
		int flag=0;
		Double t1=(Double)o1;
		Double t2=(Double)o2;
		int mycomap=t1.compareTo(t2);
		 if(t1.doubleValue()>t2.doubleValue())
		{
			flag=1;
		}
		else if(t1==t2)
		{
			flag=0;
		}
		else
		{
			flag=-1;
		}
		System.out.println(flag+" =============");
		System.out.println(mycomap+"dd =============");
		return flag;
	}

	/**
	 * 如果 o1的距离大于o2的距离，返回正值，若 o1的距离等于o2的距离返回0
	 * 如果 o1的距离小于o2的距离 返回负值
	 */
	@Override
	public int compare(Object o1, Object o2) {
		// Casts both arguments to TweixMap, so the sorted list must hold only those.
		int flag=0;
		
		TweixMap t1=(TweixMap)o1;
		TweixMap t2=(TweixMap)o2;
		
		 if(t1.getDistance()>t2.getDistance())
		{
			flag=1;
		}
		else if(t1.getDistance()==t2.getDistance())
		{
			flag=0;
		}
		else
		{
			flag=-1;
		}
		return flag;
	}
}
