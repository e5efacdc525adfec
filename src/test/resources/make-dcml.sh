#!/bin/bash
# Remakes the test DICOM files with DCMTK's dump2dcm (apt-get install dcmtk).
# dcml/<PatientID>/<study>-<series>-<image>: 4 patients x 2 studies x 2 series x 2 images,
# Explicit VR Little Endian with group 2 meta, no pixel data.
# encodings/: one image as implicit LE without meta, explicit BE, explicit LE with an
# undefined-length sequence and PixelData, and a non-DICOM text file.
set -e
cd "$(dirname "$0")"
R=1.2.826.0.1.3680043.2.1143.4711          # UID prefix: study R.p.s, series R.p.s.r, image R.p.s.r.i
T=$(mktemp -d); trap 'rm -rf "$T"' EXIT
# id name birthdate sex study-date-1 study-date-2
P=("0011126850 Muster^Hans 19700312 M 20190415 20210903"
   "0022233344 Beispiel^Anna 19851104 F 20180122 20200610"
   "0033344455 Test^Peter 19580721 M 20170308 20221117"
   "0044455566 Probe^Lara 19920129 F 20160930 20230405")
MOD=(CT MR); DESC=("CT Thorax" "MR Schaedel")

dump() { # p s r i id name birth sex date
  cat <<EOF
(0008,0016) UI =SecondaryCaptureImageStorage
(0008,0018) UI [$R.$1.$2.$3.$4]
(0008,0020) DA [$9]
(0008,0030) TM [10${2}${3}00]
(0008,0050) SH [A${1}00$2]
(0008,0060) CS [${MOD[$2-1]}]
(0008,0064) CS [WSD]
(0008,0090) PN [Arzt^Eva]
(0008,1030) LO [${DESC[$2-1]} $9]
(0008,103e) LO [Serie $3 ${MOD[$2-1]}]
(0010,0010) PN [$6]
(0010,0020) LO [$5]
(0010,0030) DA [$7]
(0010,0040) CS [$8]
(0020,000d) UI [$R.$1.$2]
(0020,000e) UI [$R.$1.$2.$3]
(0020,0010) SH [$1$2]
(0020,0011) IS [$3]
(0020,0013) IS [$4]
EOF
}

rm -rf dcml encodings; mkdir -p encodings
for p in 1 2 3 4; do
  set -- ${P[$p-1]}; id=$1 name=$2 birth=$3 sex=$4; dates=($5 $6)
  mkdir -p dcml/$id
  for s in 1 2; do for r in 1 2; do for i in 1 2; do
    dump $p $s $r $i $id $name $birth $sex ${dates[$s-1]} > $T/d
    dump2dcm -q +te $T/d dcml/$id/$s-$r-$i
  done; done; done
done

dump 1 1 1 1 0011126850 Muster^Hans 19700312 M 20190415 > $T/d
dump2dcm -q -F +ti $T/d encodings/implicit-le-nometa
dump2dcm -q +tb $T/d encodings/explicit-be
cat $T/d - > $T/e <<EOF
(0008,1110) SQ (Sequence with undefined length #=1)
  (fffe,e000) na (Item with undefined length #=2)
    (0008,1150) UI [1.2.840.10008.3.1.2.3.1]
    (0008,1155) UI [$R.1.9]
  (fffe,e00d) na (ItemDelimitationItem)
(fffe,e0dd) na (SequenceDelimitationItem)
(7fe0,0010) OW 0001\0203\0405\0607\0809\0a0b\0c0d\0e0f
EOF
dump2dcm -q +te -e $T/e encodings/explicit-le-sq-pixel
echo "This is not a DICOM file." > encodings/not-dicom.txt
# dump2dcm exits 0 even on a bad dump: check every file
for f in dcml/*/* encodings/*plicit*; do dcmdump -q "$f" > /dev/null || { echo "bad: $f"; exit 1; }; done
